/*
 * Loads an EPUB issue for reading. It either reuses a stored, already extracted copy, or downloads
 * the archive, unpacks it, writes every book resource under a source directory and then starts a
 * reader activity. start() waits for the storage manager's delete confirmation and then lets
 * openCachedIssue() choose between downloading, extracting, or only reading the stored encrypted
 * book. load() takes a similar path without the confirmation, and it first copies a bundled copy
 * into storage. Extraction and reading are posted to the download manager's handler; the book,
 * packer, overlay map and overlay index they fill are exposed through the getters, and the stopped
 * flag is tested between steps so a stop() ends the flow before a reader opens.
 */
package melnevex.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import melnevex.lib.api.ChangeEvents;
import melnevex.lib.api.EpubTask;
import melnevex.lib.api.ProgressCallback;
import melnevex.lib.api.RequestResult;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.ValueHolder;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.content.ContentItem;
import melnevex.lib.content.FileFormat;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.data.EpubInfoPacker;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.epub.EpubOverlayIndex;
import melnevex.lib.epub.SmilClip;
import melnevex.lib.logging.AppLog;
import melnevex.lib.ookbeeme.storage.StorageDirs;
import melnevex.lib.ui.DisneyActivity;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.EPUBUseListSpanActivity;
import melnevex.lib.ui.content.ContentViewHost;
import melnevex.lib.ui.content.DownloadCallback;
import melnevex.lib.ui.download.DownloadListener;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.lib.v3.storage.FileStore;
import melnevex.lib.v3.storage.SettingsPrefs;
import melnevex.lib.v3.storage.StorageManager;

import org.apache.commons.io.FileUtils;

/**
 * Serves EPUB issues through the loader, progress-listener and content-host contracts. The
 * page-based host methods at the end return empty values because this loader keeps no page list,
 * only a parsed Book and overlay data.
 */
public class EpubLoader extends BaseContentLoader implements ProgressListener, ContentViewHost {
    /**
     * Coarse phase kept alongside the base class's LoaderState. startDownload sets Downloading,
     * extractEpub sets Extracting and stop() resets it to Blank; Complete is not assigned anywhere
     * in this class.
     */
    public enum Phase {
        Blank, Downloading, Extracting, Complete
    }

    /**
     * Background handler taken from the download manager. It is assigned in start's accept path
     * and in load(), and it must be set before any task is posted to it.
     */
    private Handler handler;
    /**
     * The running download. It is non-null only between startDownload and either its result or a
     * stop(), which is exactly what isLoading() reports.
     */
    private EpubTask loadTask;
    private Runnable readTask;
    /**
     * Set by stop() and never cleared. Each asynchronous step tests it, so work posted before the
     * stop does not go on to open a reader.
     */
    private boolean stopped;
    /**
     * True once a reader activity has been started. resume() uses it to reopen the reader, and
     * copy() carries it over to the new loader.
     */
    private boolean launched;
    public Book book;
    public Phase state = Phase.Blank;
    private EpubInfoPacker packer;
    /**
     * Clip lists keyed by the SMIL resource href, filled by parseSmil. A file that yields no
     * clips, or fails to parse, adds no key.
     */
    private Map<String, List<SmilClip>> mediaOverlays;
    private Runnable extractTask;
    private Context activity;
    private DownloadListener listener;
    private IssueInfo issue;
    /**
     * Overlay index built from the package document. It starts empty and is replaced each time
     * package.opf is parsed successfully.
     */
    private EpubOverlayIndex smilData;
    /**
     * Created with the loader, so it is bound to the looper of the constructing thread. It is used
     * to post removal of a failed item out of the background handler.
     */
    private Handler mainHandler = new Handler();

    /**
     * Only stores the collaborators and creates empty overlay containers; no work starts until
     * start() or load() is called.
     */
    public EpubLoader(Context activity, IssueInfo issue, DownloadListener listener) {
        super();
        mediaOverlays = new HashMap<String, List<SmilClip>>();
        smilData = new EpubOverlayIndex();
        this.activity = activity;
        this.issue = issue;
        this.listener = listener;
    }

    @Override
    public IssueInfo getIssueInfo() {
        return issue;
    }

    @Override
    public boolean isLoading() {
        // False before any download starts, and false again once the result callback or stop() has
        // cleared the task.
        if (loadTask == null)
            return false;
        return loadTask.isRequesting();
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void stop() {
        // Cancels any running download and resets the phase to Blank. Because stopped stays true
        // and started is not reset, a later start() throws and any already posted task returns
        // early.
        setState(LoaderState.Stopped);
        stopped = true;
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        launched = false;
        state = Phase.Blank;
    }

    @Override
    public void resume() {
        // Reopens the reader only after an earlier launch. It passes force true, so finishLoading
        // does not ask the download service to process the next item.
        if (launched) {
            finishLoading(packer, book, true);
        }
    }

    @Override
    public void start() {
        // Single use: a second call throws. No download or extraction begins until
        // deleteWithConfirm answers through one of the callbacks below.
        if (started) {
            throw new IllegalStateException("Don't start this object many time time");
        }
        started = true;
        setState(LoaderState.Prepare);
        StorageManager.getInstance().deleteWithConfirm(getIssueInfo(), new DownloadCallback() {

            @Override
            public void onRejected() {
                // On rejection the listener hears a failure, and the storage manager shows its
                // message for this issue code.
                if (listener != null) {
                    listener.onLoadFailed();
                }
                StorageManager.showMessage(getIssueInfo().getIssueCode());
            }

            @Override
            public void onAccepted() {
                // A stop() during the confirmation skips everything. Otherwise handler and packer
                // must be set here first, because openCachedIssue reads packer and posts its work
                // to handler.
                if (stopped) {
                    return;
                }
                setState(LoaderState.CheckStore);
                handler = DownloadManager.getInstance().getHandler();
                packer = new EpubInfoPacker(issue);
                openCachedIssue();
            }

            @Override
            public void onError() {
                setState(LoaderState.CheckStore);
                // Stops every download in the service, not only this one, before reporting the
                // failure.
                DownloadService.getInstance().stopAll();
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        });
    }

    private void checkNetworkThenFinish() {
        // Reports failure to the listener only when the device has no network; with a network this
        // does nothing.
        if (!DeviceInfo.isNetworkAvailable(activity)) {
            if (listener != null) listener.onLoadFailed();
        }
    }

    @Override
    public void onProgress(int value) {
        // Scales the raw value down by 1000 with integer division into the cover size, then copies
        // the issue's cover percentage into the content size. For example, 250000 becomes a cover
        // size of 250, and 999 becomes 0.
        issue.setCurrentCoverSize(value / 1000);
        issue.setCurrentContentSize(issue.getCurrentCoverPercent());
    }

    @Override
    public void onStatus(int status) {
        // Treats the status value as the total, scaled by 1000 in the same way, and fixes the
        // content maximum at 100 so the content size reads as a percentage.
        issue.setMaxCoverSize((int) (status / 1000));
        issue.setMaxContentSize(100);
    }

    /** The end of the download is reported through the task's result. */
    @Override
    public void onDone() {
    }

    @Override
    public FileFormat getFormat() {
        return FileFormat.Epub;
    }

    @Override
    public BaseContentLoader copy() {
        // Builds a new, unstarted loader with the same context, issue, listener, callback, active
        // flag and launched flag. The book, packer and overlay data are not carried over, so the
        // copy must load again before it can serve them.
        final EpubLoader loader = new EpubLoader(activity, issue, listener);
        loader.launched = launched;
        loader.setActive(isActive());
        loader.callback = callback;
        return loader;
    }

    private void startDownload(melnevex.lib.api.EpubLoader request) {
        // Creates the download task from the request and attaches a result callback, this loader
        // as the task's note, and a completion listener before starting it.
        state = Phase.Downloading;
        setState(LoaderState.LoadPage);
        // The state is set before the stop check, so a stopped loader still reports LoadPage but
        // creates no task.
        if (stopped) return;
        loadTask = (EpubTask) request.toResponse(request.request());
        loadTask.setListener(new ProgressCallback<EpubInfo>() {

            @Override
            public void onProgress(double p) {
            }

            @Override
            public void onChange(EpubInfo data, ChangeEvents.ChangeType t) {
            }

            @Override
            public void onResult(RequestResult<EpubInfo> result) {
                // On success, extraction is posted to the background handler rather than run on
                // the thread that delivers the result. On failure, a message is shown and the item
                // is removed from the download service.
                if (stopped) return;
                if (result.isSuccess()) {
                    issue.setIsDownloadedCover(true);
                    // The packer must hold the downloaded info before extractEpub reads the
                    // archive path and password fields from it.
                    packer.setEpubInfo(result.getValue());
                    readTask = new Runnable() {

                        @Override
                        public void run() {
                            extractEpub(packer);
                            // False when the loader runs for a service, which opens no reader.
                            if (activity instanceof Activity) {
                                ((Activity) activity).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        refresh();
                                    }
                                });
                            }

                        }
                    };
                    handler.post(readTask);

                } else {
                    Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                    setState(LoaderState.Failed);
                    DownloadService.getInstance().removeItem(new ContentItem(getIssueInfo().getIssueCode(),
                            getIssueInfo().getContentType(), EpubLoader.this, FileFormat.Epub), true);
                }
                // Cleared in both branches, so isLoading() turns false as soon as a result
                // arrives.
                loadTask = null;
            }
        });
        loadTask.setNote(this);
        loadTask.setCallback(new DownloadService.CompletionListener() {

            @Override
            public void onComplete() {
                // Records the EPUB as downloaded for this issue code and informs the listener.
                // This hook is separate from the result callback, so it does not wait for
                // extraction.
                SettingsPrefs.saveDownloadState(activity, issue.getIssueCode(), FileFormat.Epub, true);
                if (listener != null)
                    listener.onLoadFinished(issue, FileFormat.Epub);
            }

            @Override
            public void onCancel() {
            }
        });
        // Started last, so every hook is attached before any event can fire.
        loadTask.start2(activity);
    }

    /**
     * Writes package.opf and then every book resource under dir/source, turning each write into a
     * percentage of all resources. HTML and HTM hrefs get the ob extension and are written with
     * the wrap flag set; any href containing smil marks the info as having media overlay. The
     * method returns false on the first failed write, on a null href, or when a path would land
     * outside the source directory. An IOException while writing package.opf is only logged, and
     * the loop still runs.
     */
    private boolean copyResources(final EpubInfoPacker packer, Book book2) {
        final File dir = packer.getDir();
        if (!dir.exists())
            dir.mkdir();

        File epubDir = new File(dir, "source");
        if (!epubDir.exists())
            epubDir.mkdir();
        try {
            boolean writeOpf = BookFileUtils.writeFileSafely(new File(epubDir, "package.opf"), book2
                    .getOpfResource().getData(), false, false);
            if (!writeOpf)
                return false;
        } catch (IOException e) {
            e.printStackTrace();
        }

        book2.getResources().size();
        Collection<Resource> rs = book2.getResources().getAll();
        List<TOCReference> refs = book2.getTableOfContents().getTocReferences();
        // The counter and total give a percentage. With 40 resources, after 10 increments the
        // content size is 10 * 100 / 40 = 25.
        int size = rs.size();
        int count = 0;
        issue.setMaxContentSize(100);

        for (final Resource x : rs) {
            String rel = x.getHref();
            File f2 = new File(rel);
            boolean willUseAbsoluteFile = false;
            // The existence test is on the bare href, not on the target under source. When that
            // test fails, the target's parent directories are created before the write.
            if (f2.getParentFile() == null || !f2.getParentFile().exists()) {
                willUseAbsoluteFile = true;
            }
            if (rel == null) return false;
            try {
                boolean wrap = false;
                if (CommonUtil.hasExtension(rel, "html") || CommonUtil.hasExtension(rel, "htm")) {
                    rel = CommonUtil.replaceExtension(rel, "ob");
                    wrap = true;
                } else if (rel.contains(".css")) {
                    count++;
                    issue.setCurrentContentSize((count * 100) / size);
                } else if (rel.contains("smil")) {
                    packer.getEpubInfo().setMediaOverlay();
                }
                // The href is appended as one encoded segment, and getPath() decodes it again. So
                // styles/main.css ends up at source/styles/main.css.
                Uri uri = Uri.fromFile(epubDir).buildUpon().appendPath(rel).build();
                File f = new File(uri.getPath());
                // Checked before any directory is created, so an href with .. segments cannot make
                // the loop create or write files outside source.
                if (!isInsideDir(epubDir, f))
                    return false;
                if (willUseAbsoluteFile)
                    f.getParentFile().mkdirs();

                boolean ok = BookFileUtils.writeFileSafely(f, x.getData(), wrap, false);
                if (!ok) return false;

            } catch (Exception e) {
                System.out.println("error write file ");
                return false;
            }
            count++;
            issue.setCurrentContentSize((count * 100) / size);
        }
        issue.setIsDownloadedContent(true);
        return true;
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first. The separator is
     * appended to block bare prefix matches: with base /data/x/source, /data/x/source/a.css passes
     * but /data/x/sourceB/a.css fails.
     */
    private static boolean isInsideDir(File dir, File f) throws IOException {
        String base = dir.getCanonicalPath();
        String path = f.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Reads the SMIL file already written under source, converts its XML to JSON, and turns each
     * par element of the body into a clip. org.json yields an object for a single par and an array
     * for several, which is why optJSONObject is tried first. A JSON error is logged and leaves
     * mediaOverlays unchanged for that href.
     */
    private void parseSmil(Resource res, EpubInfoPacker packer) {
        File f = new File(packer.getDir(), "source");
        f = new File(f, res.getHref());
        List<SmilClip> list = new ArrayList<SmilClip>();
        byte[] bytes = BookFileUtils.readFileDecrypted(f, true, false);
        String xml = new String(bytes);
        try {
            org.json.JSONObject el = org.json.XML.toJSONObject(xml);
            org.json.JSONObject b = el.getJSONObject("smil").getJSONObject("body");
            org.json.JSONObject par = b.optJSONObject("par");
            if (par == null) {
                org.json.JSONArray pars = b.getJSONArray("par");
                for (int i = 0; i < pars.length(); i++) {
                    org.json.JSONObject pi = pars.getJSONObject(i);
                    SmilClip ck = parseClip(pi);
                    list.add(ck);
                }
            } else {
                SmilClip ck = parseClip(par);
                list.add(ck);
            }
            if (!list.isEmpty())
                mediaOverlays.put(res.getHref(), list);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    private SmilClip parseClip(org.json.JSONObject pi) throws org.json.JSONException {
        // Takes the text source from the text child, and the clip times and audio source from the
        // audio child. A missing audio child throws JSONException, which ends parsing of the whole
        // file in parseSmil.
        String id = pi.optString("id");
        org.json.JSONObject text = pi.optJSONObject("text");
        String t = text.optString("src");
        org.json.JSONObject audio = pi.getJSONObject("audio");
        String begin = audio.optString("clipBegin");
        String end = audio.optString("clipEnd");
        String src = audio.optString("src");
        SmilClip ck = new SmilClip(id, t, begin, end, src);
        return ck;
    }

    @Override
    public void load() {
        // Opens a stored book directly, without the delete confirmation that start() uses. Only
        // complete stored info can lead to a launch; any other case ends in the network check and
        // an error alert.
        super.load();
        started = true;
        // Set before copyBundledIssue, which posts its copy to this same handler. Tasks on one
        // handler run in order, so the copy finishes before the read task posted below.
        handler = DownloadManager.getInstance().getHandler();
        packer = new EpubInfoPacker(issue);
        copyBundledIssue(issue);
        Runnable r = new Runnable() {
            public void run() {
                ValueHolder<EpubInfo> value = ServiceManager.getInstance().getStatus()
                        .findEpubLoader(packer.getMagazineIssueInfo()).request();
                if (value != null) {
                    EpubInfo info = value.getValue();
                    packer.setEpubInfo(info);
                    if (info.isComplete()) {
                        book = readBook(packer);
                        File f = new File(packer.getSourceDir(), "package.opf");
                        // A missing package document means extraction did not finish. The stored
                        // book directory and the packer directory are removed, and the task ends
                        // without notifying the listener.
                        if (!f.exists()) {
                            FileStore.resolveBookDirectory(FileFormat.Epub, issue.getIssueCode(),
                                    ServiceManager.getInstance().getStatus().getUserId(), true).delete();
                            try {
                                org.apache.commons.io.FileUtils.deleteDirectory(packer.getDir());
                            } catch (Exception e) {

                            }
                            return;
                        }
                        byte[] bytes = BookFileUtils.readFileDecrypted(f, true, false);
                        String xml = new String(bytes);
                        try {
                            org.json.JSONObject el = org.json.XML.toJSONObject(xml);
                            // Replaces the empty index created in the constructor; on a JSON error
                            // the previous index stays.
                            smilData = new EpubOverlayIndex(el);
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }

                        if (book != null) {
                            Collection<Resource> ls = book.getResources().getAll();
                            for (Resource x : ls) {
                                if (x.getHref().contains("smil")) {
                                    parseSmil(x, packer);
                                }

                            }
                        }
                        if (book == null) {
                            if (listener != null) {
                                listener.onLoadFailed();
                            }
                            Toast.makeText(
                                    activity,
                                    "There was an error on this EPUB file. Contact support for more information",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // The reader is EPUBActivity by default. For issues with the flag set,
                            // it is the list-span reader when there is neither a fix_layout.ob
                            // file nor the paginate flag, and the other dedicated reader
                            // otherwise.
                            File fixfile = new File(packer.getBaseDir(), "fix_layout.ob");
                            Intent openNext = new Intent(activity, EPUBActivity.class);
                            if (issue.isDisney()) {
                                if (!fixfile.exists() && !info.isPaginate())
                                    openNext = new Intent(activity, EPUBUseListSpanActivity.class);
                                else
                                    openNext = new Intent(activity, DisneyActivity.class);
                            }

                            // The reader gets the packer directory path and a flag marking a fresh
                            // start.
                            openNext.putExtra("targetFolder", packer.getDir().getPath());
                            openNext.putExtra("isJuststart", true);

                            launched = true;
                            activity.startActivity(openNext);
                            // The network check follows the launch and does not depend on whether
                            // the launch happened.
                            checkNetworkThenFinish();
                            return;
                        }

                    }
                }
                // Reached when no info is stored or the info is not complete. The alert casts the
                // context to Activity, so this path needs an Activity context.
                checkNetworkThenFinish();
                AlertHelper
                        .show((Activity) activity,
                                false,
                                activity.getResources().getString(AppResources.StringResources.errorTitle),
                                activity.getResources().getString(AppResources.StringResources.errorMessage),
                                activity.getResources().getString(AppResources.StringResources.okButton), null,
                                true, true, null, null);
            }
        };
        handler.post(r);
    }

    /**
     * Copies a bundled copy of the issue from the root's obbooks/epub/<magazine>/<issue> folder
     * into the EPUB store. It is skipped when the issue directory already has an epub folder or
     * the storage manager refuses deletion. A progress dialog that cannot be cancelled covers the
     * copy, which runs on the handler.
     */
    private void copyBundledIssue(Issue issue2) {
        File issueDir = StorageDirs.issueDir(issue2);
        if (new File(issueDir, "epub").exists())
            return;
        if (!StorageManager.getInstance().canDelete(issue2))
            return;
        final ProgressDialog pg = ProgressDialog.show(activity, "", activity.getResources()
                .getString(AppResources.StringResources.loadingMessage));
        pg.setCancelable(false);
        pg.setCanceledOnTouchOutside(false);

        final File storeDir = StorageDirs.epubDir(issue2.getIssueCode());
        final File bundleDir = new File(StorageConfig.getRootDir(), "obbooks/epub/" + issue2.getMagazineCode() + "/"
                + issue2.getIssueCode());

        handler.post(new Runnable() {

            @Override
            public void run() {
                try {

                    long size1 = StorageManager.getInstance().getFolderSize(storeDir);
                    long size2 = StorageManager.getInstance().getFolderSize(bundleDir);
                    // Copies only when the store's folder size is smaller than the bundle's; for
                    // example, an empty store against a non-empty bundle. A store at least as
                    // large is left untouched, and any exception is ignored.
                    if (size1 < size2)
                        org.apache.commons.io.FileUtils.copyDirectory(bundleDir, storeDir);

                } catch (Exception e) {

                }
                ((Activity) activity).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pg.dismiss();
                    }
                });
            }
        });
    }

    private void openCachedIssue() {
        // Chooses the work from the stored info. No info or incomplete info starts a download on
        // the calling thread. Complete but unextracted info posts extraction of the stored
        // archive. Extracted info posts a task that only reads the encrypted book and finishes.
        melnevex.lib.api.EpubLoader request = ServiceManager.getInstance().getStatus().findEpubLoader(packer.getMagazineIssueInfo());
        ValueHolder<EpubInfo> value = request.request();
        if (value == null) {
            startDownload(request);
        } else {
            EpubInfo info = value.getValue();
            packer.setEpubInfo(info);
            if (!info.isComplete()) {
                startDownload(request);
            } else {
                AppLog.debug("epub", "isExtracted = " + info.isExtracted());
                if (!info.isExtracted()) {
                    readTask = new Runnable() {

                        @Override
                        public void run() {
                            extractEpub(packer);
                        }
                    };
                    handler.post(readTask);
                } else {
                    extractTask = new Runnable() {

                        @Override
                        public void run() {
                            // Unlike load(), this path ends in finishLoading, which also writes
                            // the issue information file and advances the download queue.
                            book = readBook(packer);
                            File f = new File(packer.getSourceDir(), "package.opf");
                            if (!f.exists()) {
                                FileStore.resolveBookDirectory(FileFormat.Epub, issue.getIssueCode(),
                                        ServiceManager.getInstance().getStatus().getUserId(), true).delete();
                                try {
                                    org.apache.commons.io.FileUtils.deleteDirectory(packer.getDir());
                                } catch (Exception e) {

                                }
                                return;
                            }
                            byte[] bytes = BookFileUtils.readFileDecrypted(f, true, false);
                            String xml = new String(bytes);
                            try {
                                org.json.JSONObject el = org.json.XML.toJSONObject(xml);
                                smilData = new EpubOverlayIndex(el);
                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            }
                            finishLoading(packer, book, false);
                        }
                    };
                    handler.post(extractTask);
                }
            }
        }
    }

    /**
     * Decrypts book.ob from the base directory as a stream and parses it with epublib, then fills
     * overlays and spine titles. Any failure, including a missing file, is logged and yields null.
     */
    private Book readBook(EpubInfoPacker packer2) {
        EpubInfo info = packer2.getEpubInfo();
        File file = new File(info.getFilePath());
        File f2 = new File(packer2.getBaseDir(), "book.ob");
        try {
            FileInputStream fs = new FileInputStream(f2);
            org.bouncycastle.crypto.io.CipherInputStream bus = new org.bouncycastle.crypto.io.CipherInputStream(fs, BookFileUtils.createDecryptor(false));
            EpubReader er = new EpubReader();
            Book book2 = er.readEpub(bus);
            applySpineTitles(book2, packer2);
            return book2;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unpacks the downloaded archive and parses the plain bookoi.ob into the returned Book. It
     * then copies that file to book.ob and deletes bookoi.ob, so only book.ob remains for later
     * reads by readBook. A failed unpack or parse returns null.
     */
    private Book extractBook(EpubInfoPacker packer) {
        EpubInfo info = packer.getEpubInfo();
        File file = new File(info.getFilePath());
        boolean ok = unpackEpub(file, packer);
        if (!ok)
            return null;
        file = new File(packer.getBaseDir(), "bookoi.ob");
        File f2 = new File(packer.getBaseDir(), "book.ob");
        try {
            FileInputStream fs = new FileInputStream(file);
            EpubReader er = new EpubReader();
            Book book2 = er.readEpub(fs);
            // A second stream is opened because the parser has consumed the first one.
            fs = new FileInputStream(file);
            FileOutputStream os = new FileOutputStream(f2);
            BookFileUtils.copyStream(os, fs, null, true, false);
            file.delete();
            return book2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * First parses every resource whose href contains smil into mediaOverlays. Only for issues
     * with the flag set, each spine resource then gets the title of the table-of-contents entry
     * with the same resource id, or "page N" by its 1-based spine position. For example, the third
     * spine item with no matching entry becomes "page 3".
     */
    private void applySpineTitles(Book book2, EpubInfoPacker packer2) {
        Collection<Resource> ls = book2.getResources().getAll();
        for (Resource x : ls) {
            if (x.getHref().contains("smil")) {
                parseSmil(x, packer);
            }
        }

        if (!issue.isDisney())
            return;
        List<SpineReference> refs = book2.getSpine().getSpineReferences();
        List<TOCReference> tocs = book2.getTableOfContents().getTocReferences();
        int sp_size = refs.size();
        int tc_size = tocs.size();
        int index = 0;
        for (SpineReference spineReference : refs) {
            index += 1;
            String id = spineReference.getResourceId();
            String title = findTocTitle(id, tocs);
            if (title == null)
                title = "page " + index;
            spineReference.getResource().setTitle(title);
        }
    }

    /**
     * Searches only the top-level entries; nested children are not visited. The first match wins,
     * so duplicate resource ids take the earlier title; a null list or no match gives null.
     */
    private String findTocTitle(String id, List<TOCReference> tocs) {
        if (tocs == null)
            return null;
        for (TOCReference toc : tocs) {
            if (toc.getResourceId() == null)
                continue;
            if (toc.getResourceId().equals(id))
                return toc.getTitle();
        }
        return null;
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public Map<String, List<SmilClip>> getMediaOverlays() {
        // Returns the live map held by this loader, which background parsing keeps filling.
        return mediaOverlays;
    }

    @Override
    public EpubInfoPacker getPacker() {
        return packer;
    }

    @Override
    public EpubOverlayIndex getSmilData() {
        return smilData;
    }

    /**
     * Common end of extraction and of reopening. It notifies the listener and writes
     * information_issue.ob with the issue info as JSON; only for an active loader does it go on to
     * open the reader. force is true only when called from resume(). When force is false, the
     * download service is told to process the next item, both for an inactive loader and after a
     * launch.
     */
    private void finishLoading(EpubInfoPacker packer, Book book, boolean force) {

        // The state is set before the stop check, so a stopped loader still reports Finished but
        // notifies no one.
        setState(LoaderState.Finished);
        if (stopped)
            return;
        if (listener != null)
            listener.onLoadFinished(getIssueInfo(), FileFormat.Epub);
        File ourinfo = new File(
                BookFileUtils.getIssueDir(packer.getMagazineIssueInfo(),
                        ServiceManager.getInstance().getStatus().getUserId()), "information_issue.ob");

        BookFileUtils.writeFileSafely(ourinfo, packer.getMagazineIssueInfo()
                .parseToJson().toString().getBytes(), false, false);

        // An inactive loader stops here with its files written and no reader opened.
        if (!isActive()) {
            if (!force)
                DownloadService.getInstance().processNext();
            return;
        }
        if (stopped) {
            return;
        }
        this.book = book;
        // A null book shows a message but does not advance the download queue.
        if (book == null) {
            Toast.makeText(activity,
                    "There was an error on this EPUB file. Contact support for more information",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        File fixfile = new File(packer.getBaseDir(), "fix_layout.ob");
        Intent openNext = new Intent(activity, EPUBActivity.class);
        if (issue.isDisney()) {
            // Uses the same reader choice as load(), reading the paginate flag from the packer's
            // info.
            if (!fixfile.exists() && !packer.getEpubInfo().isPaginate())
                openNext = new Intent(activity, EPUBUseListSpanActivity.class);
            else
                openNext = new Intent(activity, DisneyActivity.class);
        }

        openNext.putExtra("targetFolder", packer.getDir().getPath());
        openNext.putExtra("isJuststart", true);
        if (stopped)
            return;
        issue.setIsDownloadedCover(true);
        issue.setIsDownloadedContent(true);
        launched = true;

        if (activity != null)
            activity.startActivity(openNext);

        if (callback != null)
            callback.onBookOpened(issue);
        if (!force)
            DownloadService.getInstance().processNext();
    }

    /**
     * Runs on the handler. It unpacks and parses the book and writes all resources. When
     * package.opf exists, it builds the overlay index, sets titles, detects layout, marks the info
     * extracted and complete, saves it and finishes. A missing package document deletes the stored
     * directories with no notice; a null book, a failed write or an exception falls through to the
     * cleanup at the end.
     */
    private void extractEpub(final EpubInfoPacker packer) {
        state = Phase.Extracting;
        setState(LoaderState.Extract_EPUB);
        book = extractBook(packer);
        if (book != null) {
            try {
                if (copyResources(packer, book)) {
                    File opf = new File(this.packer.getSourceDir(), "package.opf");
                    if (opf.exists()) {
                        byte[] bytes = BookFileUtils.readFileDecrypted(opf, true, false);
                        String xml = new String(bytes);
                        try {
                            org.json.JSONObject el = org.json.XML.toJSONObject(xml);
                            smilData = new EpubOverlayIndex(el);
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                        applySpineTitles(book, packer);

                        EpubInfo info = packer.getEpubInfo();
                        if (info != null) {
                            // book.zip in the base directory is removed only once extraction has
                            // got this far.
                            new File(packer.getBaseDir(), "book.zip").delete();
                            boolean isPaginate = false;
                            // Any metadata property whose local name contains rendition:layout
                            // marks the book as paginated, whatever its value. The flag is saved
                            // in epInfo.ob and later helps choose the reader for flagged issues.
                            Set<QName> ls = book.getMetadata().getOtherProperties().keySet();
                            for (QName qName : ls) {
                                String name = qName.getLocalPart();
                                if (name.contains("rendition:layout")) {
                                    isPaginate = true;
                                }
                            }
                            if (isPaginate)
                                info.setPageginate();
                            // Both flags are set before saving, so a later openCachedIssue takes
                            // the read-only path.
                            info.extracted();
                            info.complete();
                            saveEpubInfo(packer);

                            finishLoading(packer, book, false);
                        }
                        return;
                    }
                    FileStore.resolveBookDirectory(FileFormat.Epub, this.issue.getIssueCode(),
                            ServiceManager.getInstance().getStatus().getUserId(), true).delete();
                    try {
                        org.apache.commons.io.FileUtils.deleteDirectory(this.packer.getDir());
                    } catch (Exception e) {

                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removes the encrypted book and its saved info file. The item's removal from the download
        // service is posted to mainHandler's thread.
        new File(packer.getBaseDir(), "book.ob").delete();
        new File(FileStore.getBookDirectory(FileFormat.Epub, packer.getMagazineIssueInfo()
                .getIssueCode(), ServiceManager.getInstance().getStatus().getUserId()), "epInfo.ob").delete();
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                DownloadService.getInstance().removeItem(
                        new ContentItem(getIssueInfo().getIssueCode(), getIssueInfo().getContentType(),
                                EpubLoader.this, FileFormat.Epub), true);
            }
        });

    }

    /**
     * Writes the info as JSON to epInfo.ob in the book directory for this issue code and user.
     * extractEpub deletes the same file in its failure cleanup.
     */
    private void saveEpubInfo(EpubInfoPacker packer) {
        EpubInfo info = packer.getEpubInfo();
        String data = info.parseToJson().toString();
        File f = FileStore.getBookDirectory(FileFormat.Epub, packer.getMagazineIssueInfo().getIssueCode(),
                ServiceManager.getInstance().getStatus().getUserId());
        f = new File(f, "epInfo.ob");
        BookFileUtils.writeFile(f, data.getBytes(), false);
    }

    /**
     * Two-stage unpack. The outer zip gets a password decrypted from the info's stored fields when
     * it is encrypted, and it is extracted into the base directory. The inner book.epub is then
     * extracted into a tcheck folder only to look in META-INF for a file whose name contains
     * ibook; a match is copied to fix_layout.ob. Finally book.epub is renamed to bookoi.ob for
     * extractBook, and any exception returns false.
     */
    private boolean unpackEpub(File file, EpubInfoPacker packer) {
        EpubInfo info = packer.getEpubInfo();
        String decrypted = null;
        decrypted = BookFileUtils.decryptString(info.getPP(), info.getPS(), StorageConfig.appName);
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(file);
            if (zipFile.isEncrypted())
                zipFile.setPassword(decrypted);

            File dir = packer.getBaseDir();
            if (!dir.exists())
                dir.mkdir();
            zipFile.extractAll(dir.getPath());
            File bookFile = new File(dir, "book.epub");
            net.lingala.zip4j.core.ZipFile z2 = new net.lingala.zip4j.core.ZipFile(bookFile);
            File check = new File(bookFile.getParentFile(), "tcheck");
            check.mkdir();
            z2.extractAll(check.getPath());
            // listFiles returns null when there is no META-INF folder. The loop then throws, and
            // the catch below makes the method return false.
            File[] list = new File(check, "META-INF").listFiles();
            File ibook = null;
            for (File f : list) {
                // With several matching names, the last one listed is the one copied.
                if (f.getName().contains("ibook")) {
                    ibook = f;
                }
            }
            if (ibook != null) {
                org.apache.commons.io.FileUtils.copyFile(ibook, new File(dir, "fix_layout.ob"));
            }
            check.delete();
            bookFile.renameTo(new File(dir, "bookoi.ob"));
            return true;

        } catch (net.lingala.zip4j.exception.ZipException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onStateChanged(LoaderState state2) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * This loader keeps no page list or property list, so the page-based host methods return null
     * or zero.
     */
    @Override
    public PListInfo getPlistInfo() {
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
    public boolean isReady() {
        // Always false. This loader reports progress through listener callbacks and by launching
        // the reader.
        return false;
    }

    @Override
    public int getMinPage() {
        return 0;
    }

    @Override
    public int getMaxPage() {
        return 0;
    }

}
