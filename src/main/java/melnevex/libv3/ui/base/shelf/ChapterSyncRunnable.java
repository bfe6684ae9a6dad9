/*
 * Runs after both audio requests have finished, on the thread of the fragment's mainHandler. It
 * loads the user's stored chapter records for the book. If the server listed any downloadable
 * media, it passes everything to confirmChapterUpdate with a ChapterSyncCallback that holds those
 * records. With no media it resets the row and shows a short toast.
 */
package melnevex.libv3.ui.base.shelf;

import android.widget.Toast;

import java.util.List;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterDownloadInfo;
import melnevex.lib.ui.list.item.LibraryItem;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

class ChapterSyncRunnable implements Runnable {
    final AudioChapterCore chapterCore;
    final ChapterListListener chapterListener;

    ChapterSyncRunnable(ChapterListListener chapterListListener, AudioChapterCore audioChapterCore) {
        this.chapterListener = chapterListListener;
        this.chapterCore = audioChapterCore;
    }

    @Override
    public void run() {
        // Lowers the priority of the thread that runs this, unless that is the main thread. When
        // posted through mainHandler, the handler's thread keeps its priority.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            android.os.Process.setThreadPriority(10);
        }

        // Taken from the same download core as ChapterListListener's downloadInfos; both are
        // passed on.
        List<AudioChapterDownloadInfo> mediaDownloadInfos =
                ((ListAudioChapterDownloadInfo) this.chapterListener.downloadCore.getData()).getList();

        // Records are keyed by the signed-in user's id and the row's audio book id.
        final ObAudioUserData data =
                ObAudioUserData.find(
                        SessionManager.getInstance().getSession().getUser().getToken().getUserId(),
                        ((UserLibraryInfo) ((LibraryItem) this.chapterListener.listener.holder.getItem()).getData()).getAudioBookID(),
                        this.chapterListener.listener.fragment.getActivity()
                );
        final List<ObAudioChapterData> chapters =
                data.getChapters(this.chapterListener.listener.fragment.getActivity());

        // An empty list means there is nothing to play, so the chain stops here and the row goes
        // back to idle.
        if (mediaDownloadInfos.size() <= 0) {
            this.chapterListener.listener.reset();
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(
                    this.chapterListener.listener.fragment.getActivity(),
                    "No media not found, Please contact support",
                    0
            ).show();
        } else {
            this.chapterListener.listener.fragment.confirmChapterUpdate(
                    this.chapterListener.listener.holder,
                    this.chapterListener.downloadInfos,
                    this.chapterCore,
                    mediaDownloadInfos,
                    new ChapterSyncCallback(this, data, mediaDownloadInfos, chapters)
            );
        }
    }
}
