/*
 * Runs the listener's reset later, from the Handler that AudioDownloadListener.onRequestFailure
 * posts it to.
 */
package melnevex.libv3.ui.base.shelf;

class ResetStateRunnable implements Runnable {
    final AudioDownloadListener listener;

    ResetStateRunnable(AudioDownloadListener audioDownloadListener) {
        this.listener = audioDownloadListener;
    }

    @Override
    public void run() {
        this.listener.reset();
    }
}
