/*
 * Receives the outcome of confirmChapterUpdate for one audio book. If the local chapters already
 * match the server, onInSync refreshes the stored chapter records on the calling thread. If the
 * row is still selected, it also builds the AudioBook, queues its download and opens the player,
 * and then clears the row's downloading state. If the user accepted an update, onRevisionUpdated
 * hands the merge to ChapterMergeRunnable on a new thread, and that path ends in
 * PlaybackStartRunnable.
 */
package melnevex.libv3.ui.base.shelf;

import android.content.Intent;

import java.util.List;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.DownloadService;
import melnevex.lib.content.ContentItem;
import melnevex.lib.content.FileFormat;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterInfo;
import melnevex.lib.ui.download.SyncListener;
import melnevex.lib.ui.list.item.LibraryItem;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.AudioIssueReader;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.library.AppResources;

class ChapterSyncCallback implements SyncListener {
    final ObAudioUserData data;
    /**
     * Local records read by ChapterSyncRunnable. Only onInSync uses them; the merge reads the
     * records again after the revision update.
     */
    final List chapters;
    /**
     * Server download list for the book, passed to syncChapterData and read by index during the
     * merge.
     */
    final List downloadInfos;
    final ChapterSyncRunnable syncRunnable;

    ChapterSyncCallback(
            ChapterSyncRunnable syncRunnable,
            ObAudioUserData data,
            List mediaDownloadInfos,
            List list3
    ) {
        this.syncRunnable = syncRunnable;
        this.data = data;
        this.downloadInfos = mediaDownloadInfos;
        this.chapters = list3;
    }

    @Override
    public void onRevisionUpdated() {
        // The merge does database and file work, so it is moved off the calling thread.
        new Thread(new ChapterMergeRunnable(this)).start();
    }

    @Override
    public void onInSync() {
        // With no local records, syncChapterData creates one per download info; otherwise it
        // updates the existing ones.
        this.syncRunnable.chapterListener.listener.fragment.syncChapterData(
                this.syncRunnable.chapterListener.listener.holder,
                this.syncRunnable.chapterCore,
                this.chapters,
                this.downloadInfos
        );

        // Only the selected row opens the player; a row the user has since left is only synced.
        if (this.syncRunnable.chapterListener.listener.holder ==
                this.syncRunnable.chapterListener.listener.fragment.selectedItem) {
            // A fresh AudioBook is built from both server lists and stored on the fragment before
            // the loader is created, because the loader takes it from that field.
            this.syncRunnable.chapterListener.listener.fragment.audioPlayer =
                    new AudioBook(
                            ((UserLibraryInfo) ((LibraryItem) this.syncRunnable.chapterListener.listener.holder.getItem()).getData()).
                                    toAudioRetrieveLibraryInfo(),
                            ((ListAudioChapterDownloadInfo) this.syncRunnable.chapterListener.downloadCore.getData()).getList(),
                            ((ListAudioChapterInfo) this.syncRunnable.chapterCore.getData()).getList()
                    );

            BaseContentLoader contentLoader =
                    new AudioIssueReader(
                            this.syncRunnable.chapterListener.listener.fragment.getActivity(),
                            this.syncRunnable.chapterListener.listener.fragment.audioPlayer,
                            this.syncRunnable.chapterListener.listener.fragment.audioListener
                    );

            // Any exception while queuing is ignored, so the player still opens.
            try {
                DownloadService.getInstance().addTask(
                        new ContentItem(
                                contentLoader.getIssue().getIssueCode(),
                                this.syncRunnable.chapterListener.listener.fragment.audioPlayer.getContentType(),
                                contentLoader,
                                FileFormat.Audio
                        ),
                        true
                );
            } catch (Exception e) {
            }

            this.syncRunnable.chapterListener.listener.fragment.audioPlayer.setAsCurrent();

            Intent intent =
                    new Intent(
                            this.syncRunnable.chapterListener.listener.fragment.getActivity(),
                            PlaybackActivity.class
                    );

            // Request code 100 is the same one PlaybackStartRunnable uses.
            this.syncRunnable.chapterListener.listener.fragment.startActivityForResult(
                    intent,
                    100
            );
            this.syncRunnable.chapterListener.listener.fragment.selectedItem.setStatusIcon(AppResources.DrawableRes.ic_audio_playing);
        }

        // Runs for selected and unselected rows alike.
        this.syncRunnable.chapterListener.listener.holder.setDownloading(false);
    }
}
