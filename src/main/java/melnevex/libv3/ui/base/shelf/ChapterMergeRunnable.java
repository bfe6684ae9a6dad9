/*
 * Merges the locally stored chapter records of an audio book with the server's chapter list after
 * the user accepts a revision update. It runs on the background thread started by
 * ChapterSyncCallback. Missing chapters are created and saved, and extra local ones lose their
 * downloaded files and records. The merged list then goes to the fragment's syncChapterData. If
 * the row is still selected, playback starts on the UI thread through PlaybackStartRunnable.
 */
package melnevex.libv3.ui.base.shelf;

import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.libv3.utilities.DownloadedBookManager;

class ChapterMergeRunnable implements Runnable {
    final ChapterSyncCallback syncCallback;

    ChapterMergeRunnable(ChapterSyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public void run() {
        // 10 is Android's background thread priority.
        android.os.Process.setThreadPriority(10);

        // Reads the records again, after confirmChapterUpdate has moved changed chapters to their
        // new revision.
        List<ObAudioChapterData> chapters =
                this.syncCallback.data.getChapters(
                        this.syncCallback.syncRunnable.chapterListener.listener.fragment.getActivity()
                );
        List<AudioChapterInfo> list2 =
                ((ListAudioChapterInfo) this.syncCallback.syncRunnable.chapterCore.getData()).getList();

        // Add chapters that are missing locally
        for (int i = 0; i < list2.size(); ++i) {
            AudioChapterInfo chapter = list2.get(i);
            boolean found = false;

            for (ObAudioChapterData data : chapters) {
                if (data.getChapter() == chapter.getNo()) {
                    found = true;
                }

                if (found) {
                    break;
                }
            }

            // The new record is inserted at the server index so the list keeps server order. For
            // local chapters 1 and 3 against server chapters 1, 2 and 3, chapter 2 goes in at
            // index 1. downloadInfos is read by the same index, so it must line up with the server
            // list.
            if (!found) {
                chapters.add(
                        i,
                        new ObAudioChapterData(
                                this.syncCallback.data,
                                (AudioChapterDownloadInfo) this.syncCallback.downloadInfos.get(i),
                                list2.get(i)
                        )
                );
                chapters.get(i).save(this.syncCallback.syncRunnable.chapterListener.listener.fragment.getActivity());
            }
        }

        // Remove local chapters that are no longer listed
        if (chapters.size() > list2.size()) {
            for (int i = 0; i < chapters.size(); ++i) {
                if (i >= list2.size() || list2.get(i).getNo() != chapters.get(i).getChapter()) {
                    DownloadedBookManager.getInstance2().deleteTarget(
                            new UsageItemAudioChapterInfoAdapter(chapters.get(i)),
                            false
                    );
                    chapters.get(i).delete(this.syncCallback.syncRunnable.chapterListener.listener.fragment.getActivity());
                    chapters.remove(i);
                    --i;
                }
            }
        }

        this.syncCallback.syncRunnable.chapterListener.listener.fragment.syncChapterData(
                this.syncCallback.syncRunnable.chapterListener.listener.holder,
                this.syncCallback.syncRunnable.chapterCore,
                chapters,
                this.syncCallback.downloadInfos
        );

        // The player is only opened when this row is still the selected one.
        if (this.syncCallback.syncRunnable.chapterListener.listener.holder ==
                this.syncCallback.syncRunnable.chapterListener.listener.fragment.selectedItem) {
            this.syncCallback.syncRunnable.chapterListener.listener.fragment.getActivity().runOnUiThread(new PlaybackStartRunnable(this));
        }
    }
}
