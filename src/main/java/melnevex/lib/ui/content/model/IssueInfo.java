package melnevex.lib.ui.content.model;

import melnevex.lib.ui.listener.ProgressListener;

/**
 * An issue together with its download state: how much of its cover and content is on disk and who
 * watches that progress. The loaders update it while they download; the shelves read it.
 */
public interface IssueInfo extends Issue {

    int getCurrentCoverSize();

    int getMaxCoverSize();

    void setCurrentCoverSize(int size);

    void setMaxCoverSize(int size);

    /** Content progress in percent. */
    void setCurrentContentSize(int size);

    void setMaxContentSize(int size);

    void setIsDownloadedCover(boolean downloaded);

    void setIsDownloadedContent(boolean downloaded);

    void setProgressDownloadCoverListener(ProgressListener listener);

    void removeProgressDownloadCoverListener(ProgressListener listener);

    void clearProgressDownloadListener();
}
