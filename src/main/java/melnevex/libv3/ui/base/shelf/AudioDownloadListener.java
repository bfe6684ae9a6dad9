/*
 * Handles the result of the first audio request for a shelf row, the chapter download list, which
 * ShelfBaseFragment.requestAudioDownload issues. On success it marks the row half done and sends
 * the chapter list request, handing both results on to ChapterListListener. On failure it tries to
 * play what is already stored for the book, or else shows an error dialog. Each step first checks
 * the fragment's shared isCancelled flag and, if it is set, calls reset. The fragment, row holder
 * and adapter position are kept so the later listeners in the chain can reach them.
 */
package melnevex.libv3.ui.base.shelf;

import android.content.Intent;
import android.os.Handler;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadCore;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.ListAudioChapterDownloadInfo;
import melnevex.lib.ui.list.item.LibraryItem;
import melnevex.lib.ui.list.item.ListItemHolder;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.library.AppResources;
import melnevex.libv3.utilities.DownloadedBookManager;

class AudioDownloadListener implements RequestListener {
    final ShelfBaseFragment fragment;
    /**
     * Adapter position of the row, used only to redraw it after reset.
     */
    final int position;
    final ListItemHolder holder;

    AudioDownloadListener(ShelfBaseFragment fragment, ListItemHolder holder, int position) {
        this.fragment = fragment;

        this.holder = holder;

        this.position = position;
    }

    @Override
    public void onRequestSuccess(Object object) {
        this.onCoreLoaded((AudioChapterDownloadCore) object);
    }

    /**
     * Returns the row to idle: clears isCancelled so the next tap starts fresh, hides progress and
     * icon, and redraws the row on the UI thread. ChapterListListener and ChapterSyncRunnable call
     * it as well.
     */
    final void reset() {
        this.fragment.isCancelled = false;

        holder.setDownloading(false);
        holder.setStatusIcon(-1);
        holder.setProgress(0);

        this.fragment.getActivity().runOnUiThread(new ResetPositionRunnable(this));
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // A cancelled request ends here, with no playback and no dialog.
        if (this.fragment.isCancelled) {
            this.reset();

            return;
        }

        // Falls back to an AudioBook built from the row's library info, so stored chapters can be
        // played without the network data.
        UserLibraryInfo membership = (UserLibraryInfo) ((LibraryItem) holder.getItem()).getData();
        this.fragment.audioPlayer = new AudioBook(this.fragment.getActivity(), membership);

        // The error is shown when the stored book has no ready chapters, or when the user has
        // since selected another row.
        if (!this.fragment.audioPlayer.isChaptersReady() || holder != this.fragment.selectedItem) {
            AlertHelper.showMessageDialog(
                    fragment.getActivity(),
                    false,
                    DownloadedBookManager.appContext.getString(AppResources.StringRes.audio_error_title),
                    DownloadedBookManager.appContext.getString(AppResources.StringRes.audio_error_message),
                    DownloadedBookManager.appContext.getString(AppResources.StringRes.audio_error_confirm),
                    "",
                    true,
                    false,
                    new DismissCallback(this),
                    null
            );
        } else {
            this.fragment.audioPlayer.setAsCurrent();

            Intent intent = new Intent(this.fragment.getActivity(), PlaybackActivity.class);
            this.fragment.getActivity().startActivity(intent);
            this.fragment.selectedItem.setStatusIcon(AppResources.DrawableRes.ic_audio_playing);
        }

        // Posting defers reset until this callback has returned. It runs in both branches, so
        // isCancelled is cleared and the row's downloading state is dropped.
        new Handler().post(new ResetStateRunnable(this));
    }

    public void onCoreLoaded(AudioChapterDownloadCore core) {
        if (this.fragment.isCancelled) {
            this.reset();

            return;
        }

        // The first of the two requests has finished; ChapterListListener sets 100 when the second
        // completes.
        this.holder.setProgress(50);

        List<AudioChapterDownloadInfo> downloadInfos =
                ((ListAudioChapterDownloadInfo) core.getData()).getList();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
                this.fragment.audioApiService.requestListAudioChapters(
                        SessionManager.getInstance().getSession().getUser().getToken(),
                        ((UserLibraryInfo) ((LibraryItem) this.holder.getItem()).getData()).getAudioBookID(),
                        2
                );
        // Stored so resetSelection can cancel this second request too, when the user taps again or
        // picks another row.
        this.fragment.downloadRequest = request;

        this.fragment.getSpiceManager().execute(
                request,
                new ChapterListListener(this, core, downloadInfos)
        );
    }
}
