/*
 * Redraws the listener's row by its adapter position; AudioDownloadListener.reset posts it to the
 * UI thread.
 */
package melnevex.libv3.ui.base.shelf;

class ResetPositionRunnable implements Runnable {
    final AudioDownloadListener listener;

    ResetPositionRunnable(AudioDownloadListener audioDownloadListener) {
        this.listener = audioDownloadListener;
    }

    @Override
    public void run() {
        this.listener.fragment.refreshItem(this.listener.position);
    }
}
