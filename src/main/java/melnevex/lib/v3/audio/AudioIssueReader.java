/*
 * Loader that opens an audiobook in the generic reader flow. It has no pages or thumbnails, so
 * those members return empty values; its work is to fetch the book, save its metadata and start
 * chapter downloads. With a library record, load first goes through StorageManager's delete
 * confirmation and then AudioOfflineHelper's download before playback; with a ready AudioBook it
 * starts playback directly. Results go to the AudioPlayerListener, and the loader state moves
 * through Prepare and LoadPage to Finished or Failed.
 */
package melnevex.lib.v3.audio;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Map;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.BookFileUtils;
import melnevex.lib.DownloadService;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.content.FileFormat;
import melnevex.lib.ui.callback.DownloadCallback;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.ui.reader.issue.ReaderCallback;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.storage.StorageManager;

public class AudioIssueReader extends BaseContentLoader {

    private UserLibraryInfo libraryInfo;
    private Context context;
    private AudioBook audioBook;
    private AudioPlayerListener loadListener;

    public AudioIssueReader(Context ctx, AudioBook audibook, AudioPlayerListener listen) {
        audioBook = audibook;
        context = ctx;
        loadListener = listen;

    }

    /**
     * Builds the book at once from chapters stored locally, so the database read runs on the
     * constructing thread.
     */
    public AudioIssueReader(Context ctx, UserLibraryInfo ulib, AudioPlayerListener listen) {
        libraryInfo = ulib;
        context = ctx;
        loadListener = listen;

        audioBook = new AudioBook(context, libraryInfo);
    }

    @Override
    public FileFormat getType() {
        return FileFormat.Audio;
    }

    @Override
    public void setReaderCallback(ReaderCallback callback) {

    }

    @Override
    public BaseContentLoader getContentLoader() {
        return this;
    }

    @Override
    public IssueInfo getContent() {
        return audioBook;
    }

    @Override
    public PListInfo getPListInfo() {
        return null;
    }

    @Override
    public List<ThumbnailInfo> getThumbnails() {
        return null;
    }

    @Override
    public List<PageInfo> getPages() {
        return null;
    }

    @Override
    public int getPageCount() {

        return 0;
    }

    @Override
    public Map<Integer, PageInfo> getPageMap() {
        return null;
    }

    @Override
    public boolean isPageReady() {
        return false;
    }

    @Override
    public boolean isThumbnailReady() {
        return false;
    }

    @Override
    public boolean isPageMapReady() {
        return false;
    }

    @Override
    public void releaseResources() {


    }

    @Override
    public boolean isRightToLeft() {
        return false;
    }

    @Override
    public int getCurrentPageIndex() {
        return 0;
    }

    @Override
    public int getLoadedPageCount() {
        return 0;
    }

    @Override
    public void stop() {
        setState(LoaderState.Stopped);
        // Also stops the shared download manager, which clears its downloader list for whichever
        // book it was serving.
        AudioDownloadManager.getInstance().stop();
    }

    @Override
    public void load() {
        // Clears any earlier cancellation so that reload can run the flow again.
        setCancelled(false);
        if (libraryInfo != null) {
            StorageManager.getInstance().deleteWithConfirm(libraryInfo, new DownloadCallback() {
                @Override
                public void onDecline() {
                    // Decline and cancel both report code 410 to the listener; only cancel also
                    // cancels pending downloads in DownloadService.
                    loadListener.onError(410);
                    StorageManager.getInstance().showMessage(libraryInfo.getIssueCode());
                }

                @Override
                public void onProceed() {
                    setState(LoaderState.Prepare);
                    AudioOfflineHelper.downloadAudioBook(context, libraryInfo, loadListener, new AudioOfflineHelper.DownloadCallback() {
                        @Override
                        public void onError(int code) {
                            setState(LoaderState.Failed);
                            loadListener.onError(code);
                        }

                        @Override
                        public void onDownloaded(AudioBook book) {
                            // Replaces the book built in the constructor with the one the helper
                            // returns, so downloads use that book's chapter list.
                            audioBook = book;
                            startPlayback();
                            loadListener.onBookFetched(audioBook);
                        }
                    });

                }

                @Override
                public void onCancel() {

                    loadListener.onError(410);
                    DownloadService.getInstance().cancelDownloads();
                }
            });

        } else {
            // With neither a library record nor a book, load does nothing and the state stays as
            // it was.
            if (audioBook != null) {
                setState(LoaderState.Prepare);
                startPlayback();
            }

        }
    }

    private void saveInformation() {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes the book's JSON to information_issue.ob in the current user's directory
                // for this issue.
                File inforFile = new File(BookFileUtils.getIssueDir(audioBook, ServiceManager.getInstance().getStatus().getUserId()), "information_issue.ob");
                byte[] key = audioBook.parseToJson().toString().getBytes();
                BookFileUtils.writeFileSafely(inforFile, key, false, false);
            }
        });

        // run() executes the Runnable on the calling thread instead of starting the Thread, so the
        // file is written before startPlayback continues.
        thread.run();

    }


    /**
     * Order matters here. start must build the downloaders before resume, and the listener is set
     * before resume because resume can report completion at once when every chapter is already on
     * disk.
     */
    private void startPlayback() {

        setState(LoaderState.LoadPage);
        saveInformation();

        if (loadListener != null) loadListener.onBookOpened(audioBook);


        AudioDownloadManager downloadManager = AudioDownloadManager.getInstance();
        downloadManager.start(context, audioBook);
        downloadManager.setListener(new AudioProgressListener() {
            @Override
            public void onCompleted(AudioBook book) {

                setState(LoaderState.Finished);
                notifyLoadFinished();

                if (loadListener != null) loadListener.onBookCompleted(book);
            }

            @Override
            public void onProgress(int progress) {
                // Progress only updates the book's percent; this listener changes loader state
                // only on completion.
                audioBook.setCurrentContentSize(progress);
            }
        });
        downloadManager.resume();
    }

    /**
     * Runs the full load again, including the delete confirmation when the loader was built from a
     * library record.
     */
    public void reload() {

        load();

    }
}
