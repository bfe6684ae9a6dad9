/*
 * Tracks cover and content download progress for one library item. Registered ProgressListener
 * objects receive the item's library position whenever a cover size, content size or
 * content-downloaded flag is set. Cover progress is a ratio against a stored maximum, while
 * content progress is stored directly as a percentage capped at 99. One listener list serves both
 * kinds, and clearing it sends each listener onFinished.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.listener.ProgressListener;

public abstract class MagazineIssueInfoReaderCore {
    private int mMaxCoverData;
    private int mCurrentCoverData;
    private int mMaxContentData;
    private int mCurrentContentData;
    private List<ProgressListener> mListWatcherCoverListener = new ArrayList<>();
    private int mCurrentLibraryItemPos;
     private boolean isDownloadedCover;
      private boolean isConentLoaded;
    private boolean isCoverLoaded;
    private boolean isDownloadedContent;

    public boolean isDownloadedCover() {
        return isDownloadedCover;
    }

    public boolean isDownloadedContent() {
        return isDownloadedContent;
    }

    /**
     * Notifies from a copy of the listener list, so a listener may register or remove itself
     * inside onProgress without disturbing this loop.
     */
    public void setCurrentCoverSize(int size) {
        this.mCurrentCoverData = size;
        List<ProgressListener> listCopy = new ArrayList<>();
        listCopy.addAll(mListWatcherCoverListener);
        for (ProgressListener progressListener : listCopy) {
            progressListener.onProgress(mCurrentLibraryItemPos);
        }
        listCopy.clear();
    }

    public void setIsDownloadedCover(boolean isDownloadedCover) {
        this.isDownloadedCover = isDownloadedCover;
    }

    public void setIsDownloadedContent(boolean isDownloadedContent) {
        this.isDownloadedContent = isDownloadedContent;
        // Walks the live list, so listeners must not add or remove registrations from inside
        // onProgress here.
        for (ProgressListener listener : mListWatcherCoverListener) {
            listener.onProgress(mCurrentLibraryItemPos);
        }
    }

    public void setCurrentLibraryItemPos(int pos) {
        mCurrentLibraryItemPos = pos;
    }

    public int getCurrentLibraryItemPos() {
        return mCurrentLibraryItemPos;
    }

    public int getCurrentCoverSize() {
        return mCurrentCoverData;
    }

    public int getMaxCoverSize() {
        return mMaxCoverData;
    }

    public void setMaxCoverSize(int size) {
        mMaxCoverData = size;
    }

    /**
     * Values of 100 and above are stored as 99, so this setter alone never reports a finished
     * download. Negative values pass through unchanged.
     */
    public void setCurrentContentSize(int size) {
         if(size<100)
         {
             mCurrentContentData = size;
         }
        else {
             mCurrentContentData =99;
         }
        for (ProgressListener listener : mListWatcherCoverListener) {
            listener.onProgress(this.mCurrentLibraryItemPos);
        }
    }

    public void setMaxContentSize(int size) {
        mMaxContentData = size;
    }

    public int getCurrentCoverPercent() {
        if (this.mMaxCoverData == 0) {
            return 0;
        }
        // Divides in double before scaling and truncates toward zero: 512 of 2048 gives 25, and
        // 2047 of 2048 gives 99.
        return (int) ((double) this.mCurrentCoverData / this.mMaxCoverData * 100);
    }

    public int getCurrentContentPercent() {
        return this.mCurrentContentData;
    }

    public void setProgressDownloadCoverListener(ProgressListener listener) {
        // Ignores a listener already in the list, judged by equals, so each one is notified at
        // most once per update.
        if (mListWatcherCoverListener.contains(listener)) {
            return;
        }
        mListWatcherCoverListener.add(listener);
    }

    public void removeProgressDownloadCoverListener(ProgressListener listener) {
        mListWatcherCoverListener.remove(listener);
    }

    public void clearProgressDownloadListener() {
        for (ProgressListener listener : mListWatcherCoverListener) {
            listener.onFinished();
        }
        mListWatcherCoverListener.clear();
    }

}
