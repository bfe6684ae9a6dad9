/*
 * Callback for the audio error dialog. Confirming takes no action, because ResetStateRunnable
 * resets the row separately.
 */
package melnevex.libv3.ui.base.shelf;

import melnevex.lib.ui.settings.AlertHelper;

class DismissCallback implements AlertHelper.AlertCallback {
    final AudioDownloadListener listener;

    DismissCallback(AudioDownloadListener audioDownloadListener) {
        this.listener = audioDownloadListener;
    }

    @Override
    public void onPositiveClick() {
    }
}
