package melnevex.lib.ui.callback;

/**
 * The answer to a storage check before a download (StorageManager): onProceed when the download
 * may go on, onDecline when the user turned it down.
 */
public interface ConfirmCallback {

    void onProceed();

    void onDecline();
}
