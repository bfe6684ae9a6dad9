/*
 * Supplies an EpubInfo for one issue, either from files already on disk or by downloading the
 * book. onStart picks the path: with no holder, or when base/book.ob is missing, it asks the API
 * for page "0" of the issue's EPUB asset; otherwise it copies a bundled book from the root folder
 * and reports success at once. The asset reply's first FileInfo either feeds an EpubInfo built
 * from an existing book.ob or drives a FileDownloader that saves book.zip into the base folder.
 * Every success path marks the info complete, writes it as JSON to epInfo.ob in the current user's
 * FileStore book folder and posts the result; onCancel stops both requests.
 */
package melnevex.lib.api;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.DownloadService;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.content.ContentItem;
import melnevex.lib.content.FileFormat;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.data.FileInfo;
import melnevex.lib.logging.AppLog;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.v3.storage.FileStore;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class EpubTask extends CallbackRequest<EpubInfo> {

    /**
     * First entry of the asset reply; gives the download URL and the PP and PS values passed into
     * EpubInfo.
     */
    protected FileInfo fileInfo;
    private EpubInfo epubInfo;
    private FileDownloader downloader;
    private AsyncRequest<List<FileInfo>> pageRequest;
    private ApiClient apiClient;
    private DownloadService.DownloadListener callback;
    /**
     * Null means no saved info, which sends onStart straight to fetchFirstPage.
     */
    private ValueHolder<EpubInfo> source;
    private ProgressListener progressListener;
    private Issue issue;
    private File baseDir;
    private File bookDir;
    /**
     * Issue code plus the Epub format, handed to the downloader through setSource.
     */
    private ContentItem cacheKey;
    private File downloadedFile;

    /**
     * The listener goes into the FileDownloader constructor, so it must be set before downloadBook
     * runs to receive progress.
     */
    public void setNote(ProgressListener onProgess) {
        progressListener = onProgess;
    }

    public EpubTask(ValueHolder<EpubInfo> holder, Issue issue, ApiClient apiClient) {
        this.issue = issue;
        source = holder;
        this.apiClient = apiClient;
        cacheKey = new ContentItem(issue.getIssueCode(), FileFormat.Epub);
    }

    /**
     * onReady fires only on paths where base/book.ob already exists; the downloadBook path does
     * not call it.
     */
    public void setCallback(DownloadService.DownloadListener dl) {
        callback = dl;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (source == null) {
            fetchFirstPage();
        } else {
            epubInfo = source.getValue();
            // getBaseDir also creates the base folder here if it is missing.
            if (!(new File(getBaseDir(), "book.ob")).exists()) {
                fetchFirstPage();
            } else {
                // Success is posted whatever copyBundledBook returns.
                copyBundledBook();
                // Only incomplete info is completed and saved first; both branches post the same
                // message.
                if (!epubInfo.isComplete()) {
                    epubInfo.complete();
                    saveEpubInfo();
                    postResult(RequestResult.ofSuccess(epubInfo, "complete file."));
                } else {
                    postResult(RequestResult.ofSuccess(epubInfo, "complete file."));
                }
                if (callback != null) {
                    callback.onReady();
                }
            }
        }
    }

    /**
     * Looks for <root>/obbooks/epub/<magazine code>/<issue code>/base/book.ob and, if found,
     * copies that issue folder (the grandparent of book.ob) into the book folder, so base/book.ob
     * ends up under getBookDir()/base. Returns true only after the copy; a missing file or an
     * IOException gives false.
     */
    private boolean copyBundledBook() {
        File f = new File(StorageConfig.getRootDir(), "obbooks/epub/" + issue.getMagazineCode()
                + "/" + issue.getIssueCode() + "/base/book.ob");
        if (f.exists()) {
            // copy file to target directory
            File issueFile = getBookDir();
            try {
                FileUtils.copyDirectory(f.getParentFile().getParentFile(), issueFile);
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends one asset request for EPUB page "0"; the listener decides between using an existing
     * book.ob, downloading, or posting a failure.
     */
    protected void fetchFirstPage() {
        List<String> pageIndices = new ArrayList<String>();
        pageIndices.add("0");
        JSONObject json = apiClient.buildFileRequest(
                pageIndices,
                "EPUB",
                "PAGE",
                0
        );

        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        jsonList.add(json);

        pageRequest = apiClient.getAssetFiles(issue.getIssueCode(), jsonList);
        pageRequest.setListener(new ResultCallback<List<FileInfo>>() {
            @Override
            public void onResult(RequestResult<List<FileInfo>> result) {
                // A reply arriving once isRequesting() is false is dropped without posting
                // anything.
                if (!isRequesting()) {
                    return;
                }
                if (result.isSuccess()) {
                    List<FileInfo> fileList = result.getValue();
                    // Only the first FileInfo is used; an empty list is posted as a failure.
                    if (fileList.size() > 0) {
                        fileInfo = fileList.get(0);
                        File baseFile = new File(getBaseDir(), "book.ob");
                        if (!baseFile.exists()) {
                            downloadBook();
                        } else {
                            epubInfo = new EpubInfo(baseFile.getPath(), fileInfo.getPP(), fileInfo.getPS());
                            epubInfo.complete();
                            saveEpubInfo();
                            postResult(RequestResult.ofSuccess(epubInfo, "download complete"));
                            if (callback != null) {
                                callback.onReady();
                            }
                        }
                    } else {
                        postResult(new RequestResult<EpubInfo>(null, "file not focund.", false));
                    }
                } else {
                    postResult(new RequestResult<EpubInfo>(null, result.getMessage(), false));
                }
            }
        });
        pageRequest.start2(context);
    }

    /**
     * Resolved once through BookFileUtils.getIssueFile and cached; getBaseDir builds on it.
     */
    protected File getBookDir() {
        if (bookDir == null) {
            bookDir = BookFileUtils.getIssueFile(issue);
        }
        return bookDir;
    }

    /**
     * Created with mkdir, which makes no parents, so the book folder must already exist for the
     * base folder to appear.
     */
    private File getBaseDir() {
        if (baseDir == null) {
            baseDir = new File(getBookDir(), "base");
            if (!baseDir.exists()) {
                baseDir.mkdir();
            }
        }
        return baseDir;
    }

    /**
     * Downloads the primary URL as book.zip into the base folder, reporting progress to
     * progressListener.
     */
    protected void downloadBook() {

        downloader = new FileDownloader(fileInfo.getPrimaryUrl(), getBaseDir(), "book.zip", progressListener, false);
        downloader.setSource(cacheKey);
        downloader.setListener(new ResultCallback<File>() {
            @Override
            public void onResult(RequestResult<File> result) {
                if (result.isSuccess()) {
                    downloadedFile = result.getValue();
                    // Rebuilt from getBookDir rather than the cached baseDir, recreating the
                    // folder if it was removed during the download.
                    File baseFolder = new File(getBookDir(), "base");
                    if (!baseFolder.exists()) {
                        baseFolder.mkdir();
                    }
                    File realFile = new File(baseFolder, "book.zip");
                    downloadedFile.renameTo(realFile);
                    // The info points at base/book.zip whether or not renameTo succeeded; the
                    // other paths point at book.ob.
                    epubInfo = new EpubInfo(realFile.getPath(), fileInfo.getPP(), fileInfo.getPS());
                    epubInfo.complete();
                    saveEpubInfo();
                    postResult(RequestResult.ofSuccess(epubInfo, "download complete"));
                } else {
                    postResult(new RequestResult<EpubInfo>(null, result.getMessage(), false));
                }
            }
        });
        downloader.start2(context);
    }

    /**
     * The target is epInfo.ob in FileStore's Epub folder for this issue code and the current user
     * id; the JSON is encoded with the platform default charset.
     */
    private void saveEpubInfo() {
        String infoJsonString = epubInfo.parseToJson().toString();
        File file = new File(FileStore.getBookDirectory(FileFormat.Epub,
                issue.getIssueCode(), ServiceManager.getInstance().getStatus().getUserId()), "epInfo.ob");
        BookFileUtils.writeFile(file, infoJsonString.getBytes(), false);
    }

    @Override
    protected void onCancel() {
        AppLog.debug("uuu.epub", "cancelCore");
        if (pageRequest != null) {
            AppLog.debug("uuu.epub", "_requestBookPage.cancel()");
            pageRequest.cancel();
        }
        // An exception from the downloader's cancel is logged and swallowed so super.onCancel
        // still runs.
        try {
            if (downloader != null) {
                AppLog.debug("uuu.epub", "donwloader.cancel()");
                downloader.cancel();
            }
        } catch (Exception ex) {
            AppLog.debug("uuu.epub", "Exception ignored");
        }
        super.onCancel();
    }
}
