/*
 * Maps the storage gate's three outcomes onto both naming schemes. The inherited onProceed,
 * onCancel and onDecline forward to the onAccess methods, and every method does nothing unless it
 * is overridden.
 */
package melnevex.lib.ui.download;

/**
 * The shelves' answer to the storage gate that runs before an item is downloaded or played
 * (StorageManager.deleteWithConfirm): access granted when the download may go on, denied when the
 * user declined, cancelled when the question was dismissed. The shelves name these events
 * onAccessGranted/onAccessDenied/onAccessCancelled or onProceed/onError/onCancel.
 */
public interface DownloadCallback extends melnevex.lib.ui.callback.DownloadCallback {

    default void onAccessGranted() {
    }

    default void onAccessDenied() {
    }

    default void onAccessCancelled() {
    }

    default void onError() {
    }

    @Override
    default void onProceed() {
        onAccessGranted();
    }

    @Override
    default void onCancel() {
        onAccessCancelled();
    }

    /**
     * A decline reaches onAccessDenied and then onError, so an implementer that overrides both
     * handles the one event twice.
     */
    @Override
    default void onDecline() {
        onAccessDenied();
        onError();
    }
}
