package melnevex.lib.ui.listener;

/**
 * Watches the download progress of a library item. onProgress gets the item's row position so
 * the row can be redrawn; onFinished is called when the item stops being watched.
 */
public interface ProgressListener {

    void onProgress(int position);

    void onFinished();
}
