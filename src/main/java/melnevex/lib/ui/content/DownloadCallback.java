package melnevex.lib.ui.content;

/**
 * A loader's answer to the storage gate that runs before an issue is downloaded
 * (StorageManager.deleteWithConfirm): accepted when the download may go on, rejected when the
 * user declined, onError when the question was dismissed.
 */
public interface DownloadCallback extends melnevex.lib.ui.callback.DownloadCallback {

    void onAccepted();

    void onRejected();

    void onError();

    @Override
    default void onProceed() {
        onAccepted();
    }

    @Override
    default void onDecline() {
        onRejected();
    }

    @Override
    default void onCancel() {
        onError();
    }
}
