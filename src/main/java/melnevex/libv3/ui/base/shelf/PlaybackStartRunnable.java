/*
 * Starts playback on the UI thread after ChapterMergeRunnable has merged the chapters. It builds a
 * new AudioBook from the row's library info and both server lists and stores it in the fragment's
 * audioPlayer. It then queues the book's download through an AudioIssueReader that reports to the
 * fragment's audioListener, makes it current and opens PlaybackActivity. Finally the row's icon
 * shows playback and its downloading state is cleared.
 */
package melnevex.libv3.ui.base.shelf;

import android.content.Intent;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.DownloadService;
import melnevex.lib.content.ContentItem;
import melnevex.lib.content.FileFormat;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterInfo;
import melnevex.lib.ui.list.item.LibraryItem;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.AudioIssueReader;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.library.AppResources;

class PlaybackStartRunnable implements Runnable {
    final ChapterMergeRunnable mergeRunnable;

    PlaybackStartRunnable(ChapterMergeRunnable chapterMergeRunnable) {
        this.mergeRunnable = chapterMergeRunnable;
    }

    @Override
    public void run() {
        // Assigned before the loader is built, because the loader takes the AudioBook from this
        // field.
        this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.fragment.audioPlayer = new AudioBook(
                ((UserLibraryInfo) ((LibraryItem) this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.holder.getItem()).getData()).
                        toAudioRetrieveLibraryInfo(),
                ((ListAudioChapterDownloadInfo) this.mergeRunnable.syncCallback.syncRunnable.chapterListener.downloadCore.getData()).getList(),
                ((ListAudioChapterInfo) this.mergeRunnable.syncCallback.syncRunnable.chapterCore.getData()).getList()
        );

        BaseContentLoader contentLoader =
                new AudioIssueReader(
                        this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.fragment.getActivity(),
                        this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.fragment.audioPlayer,
                        this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.fragment.audioListener
                );

        // The content type comes from currentLibraryInfo, the field startDownload sets. Any
        // exception while queuing is ignored, so the player still opens.
        try {
            DownloadService.getInstance().addTask(
                    new ContentItem(
                            contentLoader.getIssue().getIssueCode(),
                            this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.fragment.currentLibraryInfo.getContentType(),
                            contentLoader,
                            FileFormat.Audio
                    ), true);
        } catch (Exception e) {
        }

        this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.fragment.audioPlayer.setAsCurrent();

        Intent intent = new Intent(
                this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.fragment.getActivity(),
                PlaybackActivity.class
        );

        // Request code 100 is the same one ChapterSyncCallback.onInSync uses.
        this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.fragment.startActivityForResult(
                intent,
                100
        );
        this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.fragment.selectedItem.setStatusIcon(AppResources.DrawableRes.ic_audio_playing);
        this.mergeRunnable.syncCallback.syncRunnable.chapterListener.listener.holder.setDownloading(false);
    }
}
