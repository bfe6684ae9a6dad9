package melnevex.lib.ui.callback;

/**
 * The answer to StorageManager.deleteWithConfirm: a ConfirmCallback that is also told when the
 * question was dismissed; a callback that does not tell the two apart takes that as declined.
 */
public interface DownloadCallback extends ConfirmCallback {

    default void onCancel() {
        onDecline();
    }
}
