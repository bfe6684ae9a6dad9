/*
 * Default, mostly empty behaviour for content loaders, meant to be overridden. Lookups fall
 * through in chains: getIssue calls getContent, which calls getIssueInfo. In the same way
 * getFormat calls getType and getPListInfo calls getPlistInfo, so a subclass overrides only the
 * end of each chain. setState stores the step and then calls the onStateChanged hook, and isReady
 * and isStopped are read from that stored step. A loader that finishes must call
 * notifyLoadFinished. Until it does, DownloadService keeps it as the running item and starts
 * nothing else.
 */
package melnevex.lib;

import java.util.List;
import java.util.Map;

import melnevex.lib.content.FileFormat;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.ui.reader.issue.ReaderCallback;

/**
 * Loads one issue (EPUB, PDF pages or audio) for reading: checks storage, downloads what is
 * missing, prepares it and opens the reader. The download queue (DownloadService) starts one
 * loader at a time; the shelves watch the issue it loads for progress. A loader starts once; copy
 * gives a fresh one.
 *
 * The page members describe page-based content; loaders of other formats keep the empty answers
 * given here.
 */
public abstract class BaseContentLoader {

    /** The step a loader is at. */
    public enum LoaderState {
        /**
         * Only Stopped is set in this class; subclasses set the other steps through setState.
         */
        Prepare, CheckStore, LoadPage, Extract_EPUB, Finished, Failed, Stopped
    }

    /** Set when start or load runs; a loader starts only once. */
    protected boolean started;
    /** Told when the reader opens the loaded issue. */
    protected ReaderCallback callback;

    /**
     * Null until the first setState, so before that both isReady and isStopped return false.
     */
    private LoaderState state;
    /**
     * True by default, so a new loader opens the reader unless setActive(false) is called first.
     */
    private boolean active = true;
    private boolean cancelled;

    /** The issue with its download state; loaders of an issue info return it. */
    public IssueInfo getIssueInfo() {
        // Null here makes getContent and getIssue null too; DownloadService.same then cannot match
        // this loader by issue code.
        return null;
    }

    /** The content being loaded; by default the issue info. */
    public Issue getContent() {
        return getIssueInfo();
    }

    /** The issue being loaded. */
    public Issue getIssue() {
        return getContent();
    }

    public BaseContentLoader getContentLoader() {
        return this;
    }

    public FileFormat getFormat() {
        return getType();
    }

    public FileFormat getType() {
        return FileFormat.NONE;
    }

    /**
     * Starts loading; the readers open full screen whatever immersiveMode says.
     */
    public void start(boolean immersiveMode) {
        // The flag is dropped here. DownloadService always calls start(false), and it reaches load
        // through start().
        start();
    }

    /** Starts loading; by default loads what is on disk. */
    public void start() {
        load();
    }

    /** Opens what is already on disk. */
    public void load() {
        // Only the flag is set; the state is not changed, so isReady stays false until a subclass
        // sets Finished.
        started = true;
    }

    public void stop() {
        // Stopping marks the state only. It does not advance the download queue, so a caller that
        // needs the next item started must do that itself.
        setState(LoaderState.Stopped);
    }

    public void resume() {
    }

    /** A fresh loader for the same issue; by default this one. */
    public BaseContentLoader copy() {
        // Returning this means the "fresh" loader shares started, state and callback with the old
        // one unless a subclass overrides copy.
        return this;
    }

    public void refresh() {
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isStopped() {
        return state == LoaderState.Stopped;
    }

    public boolean isReady() {
        return state == LoaderState.Finished;
    }

    /** An active loader opens the reader when it is done; an inactive one only stores the issue. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public LoaderState getState() {
        return state;
    }

    protected void setState(LoaderState state) {
        this.state = state;
        // The hook runs on the caller's thread, after the new state is stored, so getState inside
        // it already returns the new step.
        onStateChanged(state);
    }

    /** Told of every step change. */
    public void onStateChanged(LoaderState state) {
    }

    /** The issue is loaded: the download queue moves on to the next item. */
    protected void notifyLoadFinished() {
        // processNext clears the running item and starts the next waiting one. If this call is
        // skipped, the queue stays stuck on this loader.
        DownloadService.getInstance().processNext();
    }

    public void setReaderCallback(ReaderCallback callback) {
        this.callback = callback;
    }

    // Page-based content

    public PListInfo getPListInfo() {
        // Subclasses override getPlistInfo; this spelling only forwards to it.
        return getPlistInfo();
    }

    public PListInfo getPlistInfo() {
        return null;
    }

    public List<ThumbnailInfo> getThumbnails() {
        return null;
    }

    public List<PageInfo> getPages() {
        return null;
    }

    public int getPageCount() {
        return 0;
    }

    public Map<Integer, PageInfo> getPageMap() {
        return null;
    }

    public boolean isPageReady() {
        return false;
    }

    public boolean isThumbnailReady() {
        return false;
    }

    public boolean isPageMapReady() {
        return false;
    }

    public int getMinPage() {
        return 0;
    }

    public int getMaxPage() {
        return 0;
    }

    public int getCurrentPageIndex() {
        return 0;
    }

    public int getLoadedPageCount() {
        return 0;
    }

    public boolean isRightToLeft() {
        return false;
    }

    public void releaseResources() {
    }
}
