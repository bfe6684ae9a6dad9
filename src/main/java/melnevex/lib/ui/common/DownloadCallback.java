package melnevex.lib.ui.common;

/**
 * Answer to the network check run before a course is streamed: onProceed when there is a
 * connection, onRetry when the user pressed retry on the no-network dialog, onCancel when the
 * request was given up.
 */
public interface DownloadCallback {

    void onProceed();

    void onRetry();

    void onCancel();
}
