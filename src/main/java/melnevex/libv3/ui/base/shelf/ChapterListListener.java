/*
 * Receives the chapter list, the second audio request, and carries the download core and list from
 * AudioDownloadListener forward. A failure resets the row. Success marks it complete and posts
 * ChapterSyncRunnable to the fragment's mainHandler, unless the request was cancelled in the
 * meantime.
 */
package melnevex.libv3.ui.base.shelf;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.AudioChapterCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadCore;

class ChapterListListener implements RequestListener {
    final AudioChapterDownloadCore downloadCore;
    final List downloadInfos;
    final AudioDownloadListener listener;

    ChapterListListener(AudioDownloadListener audioDownloadListener, AudioChapterDownloadCore audioChapterDownloadCore, List list) {
        this.listener = audioDownloadListener;
        this.downloadCore = audioChapterDownloadCore;
        this.downloadInfos = list;
    }

    @Override
    public void onRequestSuccess(Object object) {
        this.onChaptersLoaded((AudioChapterCore) object);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        this.listener.reset();
    }

    public void onChaptersLoaded(AudioChapterCore core) {
        // A cancel that arrived while the request was running is honoured here, before any local
        // data is touched.
        if (this.listener.fragment.isCancelled) {
            this.listener.reset();

            return;
        }

        this.listener.holder.setProgress(100);
        // The Thread is never started: the handler calls its run method, which runs
        // ChapterSyncRunnable on mainHandler's looper thread.
        this.listener.fragment.mainHandler.post(new Thread(new ChapterSyncRunnable(this, core)));
    }
}
