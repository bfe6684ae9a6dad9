/*
 * Drives one PDF issue load as a chain of two requests: start() reads or fetches the plist through
 * PlistStore, loadPages() then fetches pages through PageListLoader2, and finish() or fail() ends
 * the load. The state moves through Prepare, CheckStore (only when the plist must be fetched) and
 * LoadPage, then ends in Finished or Failed. Both request callbacks return early once the loader
 * is stopped, so stop() silences a late result. Progress is written onto the shared IssueInfo, and
 * notifyLoadFinished is the last step of both endings, after the listener has been told.
 */
package melnevex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import melnevex.lib.api.AsyncRequest;
import melnevex.lib.api.CallbackRequest;
import melnevex.lib.api.ChangeEvents;
import melnevex.lib.api.PageListLoader2;
import melnevex.lib.api.PlistStore;
import melnevex.lib.api.ProgressCallback;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ResultCallback;
import melnevex.lib.content.FileFormat;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.PDFActivity;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.ui.download.DownloadListener;

/**
 * Loads a PDF (page-image) issue: fetches its plist (page layout) unless it is on disk, then the
 * page list and every page and widget file still missing, keeping the issue's progress up to date.
 * When all is on disk the issue's information file is written, the listener is told, an active
 * load opens the reader on the issue's pages and the download queue moves on.
 */
public class PdfDownloadTask extends BaseContentLoader {
    private final String userFolder;
    private final Context context;
    private final IssueInfo issue;
    private final DownloadListener listener;

    private PlistStore store;
    private PageListLoader2 pageSource;
    private AsyncRequest<PListInfo> plistTask;
    private CallbackRequest<List<PageInfo>> pageTask;
    /**
     * The page list from the latest Add change. It stays null until one arrives, which keeps the
     * reader closed and getPageCount at 0.
     */
    private List<PageInfo> pages;
    /**
     * True from start() until finish, fail or stop; isLoading reports it.
     */
    private boolean loading;

    /**
     * userFolder is the user's folder under the app directory; a background load (auto-download)
     * only stores the issue.
     */
    public PdfDownloadTask(String userFolder, Context context, IssueInfo issue, DownloadListener listener, boolean background) {
        this.userFolder = userFolder;
        this.context = context;
        this.issue = issue;
        this.listener = listener;
        setActive(!background);
    }

    @Override
    public IssueInfo getIssueInfo() {
        return issue;
    }

    @Override
    public FileFormat getFormat() {
        return FileFormat.PDF;
    }

    @Override
    public void start() {
        // A loader runs once; copy() makes a fresh one to run again.
        if (started) {
            return;
        }
        started = true;
        loading = true;
        setState(LoaderState.Prepare);
        store = new PlistStore(issue, issue.getMagazineIssueType(), userFolder);
        // A plist already on disk skips the fetch and the CheckStore state.
        if (store.loadPlist() != null) {
            loadPages();
            return;
        }
        setState(LoaderState.CheckStore);
        plistTask = store.newLoader();
        plistTask.setListener(new ResultCallback<PListInfo>() {
            @Override
            public void onResult(RequestResult<PListInfo> result) {
                // A stop() that came while the request was in flight ends the chain here, and
                // neither listener method is called.
                if (isStopped()) {
                    return;
                }
                if (result.isSuccess()) {
                    loadPages();
                } else {
                    fail();
                }
            }
        });
        plistTask.start2(context);
    }

    private void loadPages() {
        setState(LoaderState.LoadPage);
        // Reaching this point means the plist is stored. From here progress is counted on a 0 to
        // 100 scale, which onProgress fills in.
        issue.setIsDownloadedCover(true);
        issue.setMaxContentSize(100);
        pageSource = new PageListLoader2(store);
        pageTask = pageSource.toResponse(pageSource.request());
        pageTask.setListener(new ProgressCallback<List<PageInfo>>() {
            @Override
            public void onProgress(double percent) {
                // The cast truncates, so 42.9 percent shows as 42.
                issue.setCurrentContentSize((int) percent);
            }

            @Override
            public void onChange(List<PageInfo> changed, ChangeEvents.ChangeType type) {
                // Only Add changes replace the kept list; other change types leave it as it was.
                if (type == ChangeEvents.ChangeType.Add) {
                    pages = changed;
                }
            }

            @Override
            public void onResult(RequestResult<List<PageInfo>> result) {
                if (isStopped()) {
                    return;
                }
                if (result.isSuccess()) {
                    finish();
                } else {
                    fail();
                }
            }
        });
        pageTask.start2(context);
    }

    private void finish() {
        loading = false;
        // The issue is marked downloaded before it is written, so the stored JSON records it as
        // downloaded.
        issue.setIsDownloadedContent(true);
        File info = new File(BookFileUtils.getIssueDir(issue, userFolder), "information_issue.ob");
        // The JSON text is encoded with the platform default charset.
        BookFileUtils.writeFileSafely(info, issue.parseToJson().toString().getBytes(), false, false);
        setState(LoaderState.Finished);
        if (listener != null) {
            listener.onLoadFinished(issue, FileFormat.PDF);
        }
        // A background load, or one that never received a page list, only stores the issue.
        if (isActive() && pages != null) {
            openReader();
        }
        // Called last, so the queue moves on only after the listener has been told and any reader
        // has been launched.
        notifyLoadFinished();
    }

    /** Opens PDFActivity on the stored page files in reading order. */
    private void openReader() {
        // Sorting a copy leaves the kept list in delivery order for getPages.
        List<PageInfo> ordered = new ArrayList<>(pages);
        ordered.sort(Comparator.comparingInt(PageInfo::getPresentationPageIndex));
        ArrayList<String> files = new ArrayList<>();
        for (PageInfo page : ordered) {
            files.add(page.getFilePath());
        }
        Intent open = new Intent(context, PDFActivity.class);
        open.putStringArrayListExtra("pageFiles", files);
        // Android needs a new task to start an activity from a context that is not an Activity,
        // such as the application context.
        if (!(context instanceof Activity)) {
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(open);
        if (callback != null) {
            callback.onBookOpened(issue);
        }
    }

    private void fail() {
        // Ends the same way as finish but writes nothing and opens no reader: the listener hears
        // of the failure and the queue moves on.
        loading = false;
        setState(LoaderState.Failed);
        if (listener != null) {
            listener.onLoadFailed();
        }
        notifyLoadFinished();
    }

    @Override
    public void stop() {
        super.stop();
        loading = false;
        // Either request may not exist yet, depending on how far start() got; both are null before
        // start().
        if (plistTask != null) {
            plistTask.cancel();
        }
        if (pageSource != null) {
            pageSource.release();
        }
    }

    @Override
    public BaseContentLoader copy() {
        // Passing !isActive() as background keeps the copy in the same mode. The callback is
        // carried over so the copy still reports when the book opens.
        PdfDownloadTask loader = new PdfDownloadTask(userFolder, context, issue, listener, !isActive());
        loader.callback = callback;
        return loader;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public PListInfo getPlistInfo() {
        return store == null ? null : store.getPlistInfo();
    }

    @Override
    public List<PageInfo> getPages() {
        return pages;
    }

    @Override
    public int getPageCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isPageReady() {
        return pages != null;
    }
}
