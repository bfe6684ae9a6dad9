/*
 * Manages the signed-in user's content on the device. It decides how to open a downloaded issue,
 * checking the content revision before a reader starts, and tests whether an issue's files are on
 * disk. It totals the bytes used by magazines, e-books, PDFs and audiobooks and builds the lists
 * shown on a storage screen. State is shared through static fields inherited from StorageManager:
 * init must run first to register the singleton and set appContext. The deleting flag, once a scan
 * finishes, makes size queries reuse the byte count cached in preferences. It also starts
 * SkillLane course playback by fetching course and streaming-URL data through RoboSpice and
 * launching SkillLaneActivityV2.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;
import com.async.task.TaskLoader;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.BaseContentLoader;
import melnevex.lib.BookFileUtils;
import melnevex.lib.DownloadManager;
import melnevex.lib.EpubLoader;
import melnevex.lib.PdfDownloadTask;
import melnevex.lib.PlaybackListener;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.book.BookListLoader;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.logging.AppLog;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChaptersInfoServiceV4;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;
import melnevex.lib.ui.common.ReadGuard;
import melnevex.lib.ui.content.RestoreCallback;
import melnevex.lib.ui.callback.ServiceCallback;
import melnevex.lib.ui.common.DownloadCallback;
import melnevex.lib.ui.download.DownloadListener;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.MeUsageItem;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItem;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioBookInfoAdapter;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemUserLibraryInfo;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.lib.v3.storage.FileStore;
import melnevex.lib.v3.storage.StorageManager;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.screens.AppStateHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadedBookManager extends StorageManager {

    /**
     * Default handler for the outcome of the revision check; dispatch hands it to
     * handleRevisionCheck, so both the silent update and the user's dialog choice end here and
     * then open the reader through openIssue.
     */
    protected ReaderCallback readerCallback = new ReaderCallback() {
        @Override
        public void onRevisionAccepted(ReadGuard readGuard, IssueInfo issue, DownloadListener listener,
                                       Context context, ReaderCallback callback, boolean immersiveMode) {

            // Resetting the shared DownloadManager happens only on the accepted path, after the
            // local copy has been deleted, so the reader that openIssue starts next works against
            // a fresh download queue.
            melnevex.lib.DownloadManager.getInstance().reset();
            openIssue(readGuard, issue, listener, immersiveMode);
        }

        @Override
        public void onRevisionDeclined(ReadGuard readGuard, IssueInfo issue, DownloadListener listener, boolean immersiveMode) {

            // Declining keeps the already downloaded copy, so the issue opens as-is without
            // touching the download queue.
            openIssue(readGuard, issue, listener, immersiveMode);
        }
    };
    /**
     * Process-wide singleton, created once by init and also registered as the StorageManager
     * instance; getInstance2 returns null until init has run.
     */
    protected static DownloadedBookManager instance;

    /**
     * Protected so that outside code obtains the object only through init, while subclasses can
     * still construct it.
     */
    protected DownloadedBookManager() {
    }

    /**
     * Receives the result of a revision prompt. onRevisionAccepted is called after the new
     * revision has been recorded and the local copy deleted; onRevisionDeclined is called when the
     * user chooses "Later" and nothing has been changed.
     */
    public interface ReaderCallback {

        void onRevisionAccepted(ReadGuard readGuard, IssueInfo issue, DownloadListener listener, Context context,
                                ReaderCallback callback, boolean immersiveMode);

        void onRevisionDeclined(ReadGuard readGuard, IssueInfo issue, DownloadListener listener, boolean immersiveMode);
    }

    /**
     * Must run before any other member, because nearly every method reads appContext. Repeated
     * calls keep the existing instance but still overwrite the callback and reset the shared
     * static fields.
     */
    public static void init(Context appContext, StorageCallback backToLibrary) {
        if (instance == null) {
            instance = new DownloadedBookManager();
            StorageManager.setInstance(instance);
        }
        // Replaced on every call, even when the instance already existed, so the latest caller's
        // StorageCallback wins.
        callback = backToLibrary;
        StorageManager.autoDeleteDefault = false;
        StorageManager.appContext = appContext;
        // Clearing deleting forces the next measureSize or getUsedBytes to scan the disk instead
        // of returning the cached byte count.
        StorageManager.deleting = false;
    }

    /**
     * openReader passes this activity to EpubLoader, and to PdfDownloadTask when a ReadGuard is
     * given, so it must be set before opening content in those cases.
     */
    public static void setActivity(FragmentActivity activityCompat){
        StorageManager.activity = activityCompat;
    }

    /**
     * Returns the singleton created by init, or null if init has not been called yet.
     */
    public static DownloadedBookManager getInstance2() {
        return instance;
    }


    /**
     * Entry point for opening an issue. It stops any running background scan, then, only when the
     * network is available, lets handleRevisionCheck take over. When offline, no revision check is
     * done and the stored copy opens directly.
     */
    public void dispatch(ReadGuard readGuard, IssueInfo issue, DownloadListener listener, boolean immersiveMode) {
        // Stops whichever loader is currently held in downloadListener, for example a list scan
        // started by loadDownloadedBooks, so it does not compete with the reader about to start.
        downloadListener.cancel();

        // Check revision here
        boolean connected = StorageConfig.isNetworkAvailable(appContext, true);
        if (connected) {
            // A true result means handleRevisionCheck has already shown the dialog or opened the
            // issue through readerCallback; returning here keeps the reader from being opened
            // twice.
            if (handleRevisionCheck(readGuard, issue, listener, appContext, readerCallback, immersiveMode))
                return;
        }

        // Open - reader
        openIssue(readGuard, issue, listener, immersiveMode);
    }

    /**
     * Opens the reader directly and skips the revision check; readerCallback uses this method
     * after the revision decision has been made.
     */
    public void openIssue(ReadGuard readGuard, IssueInfo issue, DownloadListener listener, boolean immersiveMode) {
        downloadListener.cancel();

        // Open - reader
        openReader(issue, listener, readGuard, immersiveMode);
    }


    /**
     * An issue counts as downloaded only when both its decrypted information file exists in the
     * user's folder and its data folder under the storage root holds at least one entry. Example:
     * a MAGAZINE with magazine code M1 and issue code I9 is checked at root/obmagazines/M1/I9.
     */
    public boolean isIssueDownloaded(IssueInfo issue, String userKey) {
        ContentType contentType = issue.getContentType();

        String magazineCode = issue.getMagazineCode();
        String issueCode = issue.getIssueCode();

        // Checked first because it is a single file lookup; without it the method returns false
        // before any directory listing is done.
        boolean hasFile = hasInformationFile(issueCode, issue.getContentType(), issue.isEpubFormat(),userKey);
        if (!hasFile) {
            return false;
        }

        File root = StorageConfig.getRootDir();
        File downloadedDir;
        // Type is tested before the EPUB flag here, while hasInformationFile tests the EPUB flag
        // first. An AUDIO or MAGAZINE issue flagged as EPUB therefore has its information file
        // looked up under epub but its data under obaudio or obmagazines.
        if (contentType == ContentType.AUDIO) {
            downloadedDir = new File(root, "obaudio/" + issueCode);
        } else if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            downloadedDir = new File(root, "obmagazines/" + magazineCode + "/" + issueCode);
        } else {
            if (issue.isEpubFormat()) {
                downloadedDir = new File(root, "obbooks/epub/" + magazineCode + "/" + issueCode);
            } else {
                downloadedDir = new File(root, "obbooks/" + magazineCode + "/" + issueCode);
            }
        }

        if (downloadedDir.exists()) {
            // listFiles returns null when the path is not a readable directory; that case and an
            // empty folder both count as not downloaded.
            File[] fs = downloadedDir.listFiles();
            return fs != null && fs.length > 0;
        } else {
            return false;
        }
    }

    /**
     * Builds appDir/<userKey>/<kind>/<issueCode>/information_issue.ob and reports whether it
     * exists. kind is epub whenever isEPUB is set; otherwise it is magazine for MAGAZINE and
     * NEWSPAPER, audio_books for AUDIO, and books for anything else. Example: a NEWSPAPER issue N5
     * for user u1 maps to appDir/u1/magazine/N5/information_issue.ob.
     */
    public static boolean hasInformationFile(String issueCode, ContentType type, boolean isEPUB, String userKey) {
        File storageDir;
        if (isEPUB) {
            storageDir = new File(StorageConfig.getAppDir(), userKey + "/epub");
        } else if (type == ContentType.MAGAZINE || type == ContentType.NEWSPAPER) {
            storageDir = new File(StorageConfig.getAppDir(), userKey + "/magazine");
        } else if (type == ContentType.AUDIO) {
            storageDir = new File(StorageConfig.getAppDir(), userKey + "/audio_books");
        } else {
            storageDir = new File(StorageConfig.getAppDir(), userKey + "/books");
        }

        File dir = new File(storageDir, issueCode);
        return new File(dir, "information_issue.ob").exists();
    }


    /**
     * Returns true whatever the arguments.
     */
    public boolean canOpen(Context context, int bookType, String issueId) {
        return true;
    }


    /**
     * Builds the flat storage list synchronously on the calling thread, so it should not be called
     * from the UI thread for large libraries. Magazines get bookType 0, e-books and other books
     * get bookType 1, and audiobooks carry their downloaded chapters as children. Unlike
     * loadDownloadedBooks, it adds no section headers and has no LibraryIssueInfo branch.
     */
    @Override
    public List<UsageItemTarget> getDownloadedItems() {
        List<UsageItemTarget> items = new ArrayList<>();

        // File folders are keyed by the status user id, while audio records are looked up by the
        // token's numeric user id below.
        String userKey = ServiceManager.getInstance().getStatus().getUserId();
        // get folder
        List<String> magazineList = listMagazineFiles(userKey);
        List<String> ePubList = listEpubFiles(userKey);
        List<String> bookList = listBookFiles(userKey);
        // Audiobook records come from the local audio store, not from folders. Only those whose
        // folder currently holds data are listed below.
        List<ObAudioUserData> audiobookList = ObAudioUserData.findAll(melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getUserId(), appContext);


        if (!magazineList.isEmpty()) {
            //MAGAZINE

            for (String folder : magazineList) {
                File issueInfo = new File(getMagazineDir(userKey), folder + "/" + "information_issue.ob");
                // A null result, such as a missing or unreadable information file, skips the
                // folder, so that issue is left out of the list entirely.
                byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true, false);

                if (byteArray == null)
                    continue;

                try {
                    // The decrypted bytes are decoded with the platform default charset before
                    // being parsed as JSON.
                    JSONObject jsObj = new JSONObject(new String(byteArray));
                    MagazineIssueInfo info = new MagazineIssueInfo(jsObj);
                    UsageItem mIssue = new UsageItem(info);
                    mIssue.setBookType(0);

                    // Magazine data lives in the directory BookFileUtils derives from the issue
                    // type, while e-books and other books below use FileStore's legacy directory
                    // under the storage root.
                    File dataDir = BookFileUtils.getIssueDirectory(info, info.getMagazineIssueType());

                    if (dataDir.exists()) {
                        long dataSize = getFolderSize(dataDir);
                        mIssue.setSizeText(Formatter.formatFileSize(appContext, dataSize));
                        // Integer division truncates. For example, 5,000,000 bytes gives 5,000,000
                        // / 1024 = 4882, then 4882 / 1024 = 4 MB, and anything under 1 MiB shows
                        // as 0.
                        mIssue.setDatasizeMB(dataSize / 1024 / 1024);
                    } else {
                        // The issue is still listed when its data folder is missing, just without
                        // a size.
                        mIssue.setSizeText("-");
                    }

                    items.add(mIssue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        //e-Book
        for (String folder : ePubList) {
            File issueInfo = new File(getEpubDir(userKey), folder + "/" + "information_issue.ob");
            byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true, false);

            if (byteArray == null)
                continue;

            try {
                JSONObject jsObj = new JSONObject(new String(byteArray));
                MagazineIssueInfo info = new MagazineIssueInfo(jsObj);
                UsageItem mIssue = new UsageItem(info);
                mIssue.setBookType(1);

                // E-book data is located from the parsed issue info under the storage root rather
                // than from the user-keyed folder that held the information file.
                File dataDir = FileStore.getLegacyMagazineDirectory(StorageConfig.getRootDir(), info);

                if (dataDir.exists()) {
                    long dataSize = getFolderSize(dataDir);
                    mIssue.setSizeText(Formatter.formatFileSize(appContext, dataSize));
                    mIssue.setDatasizeMB(dataSize / 1024 / 1024);
                } else {
                    mIssue.setSizeText("-");
                }

                items.add(mIssue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Folders under the user's books directory, parsed the same way as e-books and also given
        // bookType 1.
        for (String folder : bookList) {
            File issueInfo = new File(getBooksDir(userKey), folder + "/" + "information_issue.ob");
            byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true, false);

            if (byteArray == null)
                continue;

            try {
                JSONObject jsObj = new JSONObject(new String(byteArray));
                MagazineIssueInfo info = new MagazineIssueInfo(jsObj);
                UsageItem mIssue = new UsageItem(info);
                mIssue.setBookType(1);

                File dataDir = FileStore.getLegacyMagazineDirectory(StorageConfig.getRootDir(), info);

                if (dataDir.exists()) {
                    long dataSize = getFolderSize(dataDir);
                    mIssue.setSizeText(Formatter.formatFileSize(appContext, dataSize));
                    mIssue.setDatasizeMB(dataSize / 1024 / 1024);
                } else {
                    mIssue.setSizeText("-");
                }

                items.add(mIssue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        //audioBook
        for (ObAudioUserData info : audiobookList) {
            UsageItemAudioBookInfoAdapter usageItem = new UsageItemAudioBookInfoAdapter(info);

            int audioBookId = info.getAudiobookId();
            // The audio folder is keyed by audiobook id alone, not by user.
            File dataDir = getAudioDir(audioBookId);

            long dataSize = getFolderSize(dataDir);

                        /* Get List chapter audio*/
            List<UsageItemTarget> listChapterDownload = getAudioChapterItems(info);
            // getAudioChapterItems lists only chapters whose files have data and marks the others
            // as not downloaded.
            usageItem.setListChild(listChapterDownload);

            usageItem.setSizeText(Formatter.formatFileSize(appContext, dataSize));
            usageItem.setDatasizeMB(dataSize / 1024 / 1024);

            // An audiobook whose folder is empty or missing has size 0 and is omitted, even though
            // it has a stored record.
            if (dataSize > 0)
                items.add(usageItem);
        }


        return items;
    }

    /**
     * Reports total used bytes through the callback. When a previous scan has cached a value
     * (deleting is true and the stored value differs from lastAvailableMb), it answers immediately
     * on the calling thread. Otherwise the folder lists are read on the calling thread, the sizes
     * are summed on a background executor, and onSizeMeasured fires from the loader's callback.
     */
    @Override
    public void measureSize(ServiceCallback callback) {
        if (deleting) {
            // lastAvailableMb is the default for a missing preference key, so getting it back
            // means no cached total exists and a full scan follows.
            long bytes = PlaybackListener.getPreferences(appContext, SessionManager.getInstance().getSession().getUser().getPreferenceName()).getLong("key_user_storage_cache_space_used", lastAvailableMb);
            if (bytes != lastAvailableMb) {
                callback.onStarted();
                callback.onSizeMeasured(bytes);
                return;
            }
        }

        callback.onStarted();
        final String userKey = ServiceManager.getInstance().getStatus().getUserId();

        // A one-element array lets the anonymous task add to the total, since locals captured by
        // inner classes must be effectively final.
        final long[] bytes = {0};

        // get folder
        final List<String> magazineList = listMagazineFiles(userKey);
        final List<String> ePubList = listEpubFiles(userKey);
        final List<String> pDFList = listBookFiles(userKey);
        final List<ObAudioUserData> audiobookList = ObAudioUserData.findAll(
                SessionManager.getInstance().getSession().getUser().getToken()
                        .getUserId(),
                appContext);

        // Reconfigures the loader already held in downloadListener instead of building a new one,
        // as loadDownloadedBooks does.
        downloadListener.setTask(new TaskLoader.Task() {

            @Override
            public Object call() {
                //MAGAZINE
                if (!magazineList.isEmpty()) {
                    for (String folder : magazineList) {
                        File issueInfo = new File(getMagazineDir(userKey), folder + "/" + "information_issue.ob");
                        byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true,false);

                        if (byteArray == null)
                            continue;

                        try {
                            JSONObject jsObj = new JSONObject(new String(byteArray));
                            MagazineIssueInfo info = new MagazineIssueInfo(jsObj);

                            // Only existing data folders add to the total; a missing folder
                            // contributes 0 bytes.
                            File dataDir = BookFileUtils.getIssueDirectory(info, info.getMagazineIssueType());

                            if (dataDir.exists()) {
                                long dataSize = getFolderSize(dataDir);
                                bytes[0] += dataSize;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //e-Book
                for (String folder : ePubList) {
                    File issueInfo = new File(getEpubDir(userKey), folder + "/" + "information_issue.ob");
                    byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true,false);

                    if (byteArray == null)
                        continue;

                    try {
                        JSONObject jsObj = new JSONObject(new String(byteArray));
                        MagazineIssueInfo info = new MagazineIssueInfo(jsObj);

                        File dataDir = FileStore.getLegacyMagazineDirectory(StorageConfig.getRootDir(), info);

                        if (dataDir.exists()) {
                            long dataSize = getFolderSize(dataDir);
                            bytes[0] += dataSize;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                for (String folder : pDFList) {
                    File issueInfo = new File(getBooksDir(userKey), folder + "/" + "information_issue.ob");
                    byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true,false);

                    if (byteArray == null)
                        continue;

                    try {
                        JSONObject jsObj = new JSONObject(new String(byteArray));
                        MagazineIssueInfo info = new MagazineIssueInfo(jsObj);

                        File dataDir = FileStore.getLegacyMagazineDirectory(StorageConfig.getRootDir(), info);

                        if (dataDir.exists()) {
                            long dataSize = getFolderSize(dataDir);
                            bytes[0] += dataSize;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //audioBook
                for (ObAudioUserData info : audiobookList) {
                    UsageItemAudioBookInfoAdapter usageItem = new UsageItemAudioBookInfoAdapter(info);

                    int audioBookId = info.getAudiobookId();
                    File dataDir = getAudioDir(audioBookId);

                    long dataSize = getFolderSize(dataDir);
                    bytes[0] += dataSize;

                        /* Get List chapter audio*/
                    List<UsageItemTarget> listChapterDownload = getAudioChapterItems(info);
                    usageItem.setListChild(listChapterDownload);

                    usageItem.setSizeText(Formatter.formatFileSize(appContext, dataSize));
                    usageItem.setDatasizeMB(dataSize / 1024 / 1024);
                }

                return null;
            }
        });


        // Runs after the task returns. It reports the total, caches it in the user's preferences,
        // and sets deleting so later size queries can reuse the cached value.
        downloadListener.setCallback(new TaskLoader.Callback() {
            @Override
            public void onResult(Object object) {
                callback.onSizeMeasured(bytes[0]);

                // commit() writes synchronously; the key is the same one read back by measureSize
                // and getUsedBytes.
                PlaybackListener.getPreferences(appContext, SessionManager.getInstance().getSession().getUser().getPreferenceName()).edit().
                        putLong("key_user_storage_cache_space_used", bytes[0]).commit();

                deleting = true;
            }
        });


        // Each call creates a new single-thread executor, so the scan runs off the calling thread.
        downloadListener.setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        downloadListener.execute();

    }


    /**
     * Builds the sectioned storage list in the order magazines, e-books, PDFs, audiobooks. Each
     * non-empty section is preceded by a header row of item type 3; empty sections get no header.
     * onPrepareUI runs synchronously before any disk work. The new loader replaces the downloadListener
     * field, so a later cancel() in dispatch or openIssue stops this load.
     */
    public void loadDownloadedBooks(ReadDownloadedBookListener listener) {
        // Folder names and audiobook records are read on the calling thread; only the per-item
        // decryption, parsing and size measuring run in the background task.
        final String userKey = ServiceManager.getInstance().getStatus().getUserId();

        // get folder
        final List<String> magazineList = listMagazineFiles(userKey);
        final List<String> ePubList = listEpubFiles(userKey);
        final List<String> pDFList = listBookFiles(userKey);
        final List<ObAudioUserData> audiobookList = ObAudioUserData.findAll(
                SessionManager.getInstance().getSession().getUser().getToken()
                        .getUserId(),
                appContext);

        // Left as a raw List because it holds both MeUsageItem and UsageItem entries, depending on
        // each information file's JSON.
        final List magazineItems = new ArrayList<>();
        final List<UsageItem> ebookItems = new ArrayList<>();
        final List<UsageItem> pdfItems = new ArrayList<>();
        final List<UsageItemAudioBookInfoAdapter> audioBookItems = new ArrayList<>();
        // Running total shared with the callback; the one-element array lets the anonymous task
        // update it.
        final long[] bytes = {0};
        final List<UsageItemTarget> items = new ArrayList<>();

        // Called before the task is built, so the UI can show a loading state even when no folders
        // exist.
        listener.onPrepareUI();

        TaskLoader.Task task;

        // Assigning the new loader to downloadListener lets dispatch and openIssue cancel this
        // scan through the same field.
        downloadListener = new TaskLoader.Builder<>().setTask(task = new TaskLoader.Task() {

            @Override
            public Object call() {
                //MAGAZINE
                for (String folder : magazineList) {
                    File issueInfo = new File(getMagazineDir(userKey), folder + "/" + "information_issue.ob");
                    byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true,false);

                    if (byteArray == null)
                        continue;

                    try {
                        JSONObject jsObj = new JSONObject(new String(byteArray));
                        // Information files that carry a permissionLevel key are parsed as
                        // LibraryIssueInfo and wrapped in MeUsageItem, whose size goes through
                        // setTxtSize; all others use the MagazineIssueInfo path with bookType 0.
                        if (jsObj.has("permissionLevel")) {
                            LibraryIssueInfo info = new LibraryIssueInfo(jsObj);
                            MeUsageItem mIssue = new MeUsageItem(info, null);
                            mIssue.setLibraryIssueInfo(info);

                            // Library issues find their data through FileStore's legacy directory,
                            // while plain magazine issues use BookFileUtils.getIssueDirectory.
                            File dataDir = FileStore.getLegacyMagazineDirectory(StorageConfig.getRootDir(), info);
                            if (dataDir.exists()) {
                                long dataSize = getFolderSize(dataDir);
                                mIssue.setTxtSize(Formatter.formatFileSize(appContext, dataSize));
                                mIssue.setDatasizeMB(dataSize / 1024 / 1024);
                                bytes[0] += dataSize;
                            } else {

                                mIssue.setTxtSize("-");
                            }

                            magazineItems.add(mIssue);
                        } else {
                            MagazineIssueInfo info = new MagazineIssueInfo(jsObj);
                            UsageItem mIssue = new UsageItem(info);
                            mIssue.setBookType(0);

                            File dataDir = BookFileUtils.getIssueDirectory(info, info.getMagazineIssueType());

                            if (dataDir.exists()) {
                                long dataSize = getFolderSize(dataDir);
                                mIssue.setSizeText(Formatter.formatFileSize(appContext, dataSize));
                                mIssue.setDatasizeMB(dataSize / 1024 / 1024);
                                bytes[0] += dataSize;
                            } else {

                                mIssue.setSizeText("-");
                            }

                            magazineItems.add(mIssue);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // A header row (item type 3) is added only when the section has items, so empty
                // sections leave no gap in the list.
                if (magazineItems.size() != 0) {
                    UsageItem header = new UsageItem();
                    header.setItemType(3);
                    header.setText(appContext.getResources().getString(melnevex.library.R.string.header_magazine));
                    items.add(header);
                    items.addAll(magazineItems);
                }

                //e-Book
                for (String folder : ePubList) {
                    File issueInfo = new File(getEpubDir(userKey), folder + "/" + "information_issue.ob");
                    byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true,false);

                    if (byteArray == null)
                        continue;

                    try {
                        JSONObject jsObj = new JSONObject(new String(byteArray));
                        MagazineIssueInfo info = new MagazineIssueInfo(jsObj);
                        UsageItem mIssue = new UsageItem(info);
                        mIssue.setBookType(1);

                        File dataDir = FileStore.getLegacyMagazineDirectory(StorageConfig.getRootDir(), info);

                        // E-books with no data folder get no size text and add nothing to the
                        // total, but they are still listed.
                        if (dataDir.exists()) {
                            long dataSize = getFolderSize(dataDir);
                            mIssue.setSizeText(Formatter.formatFileSize(appContext, dataSize));
                            mIssue.setDatasizeMB(dataSize / 1024 / 1024);
                            bytes[0] += dataSize;
                        }

                        ebookItems.add(mIssue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                if (ebookItems.size() != 0) {
                    UsageItem header = new UsageItem();
                    header.setItemType(3);
                    header.setText(appContext.getResources().getString(melnevex.library.R.string.header_ebook));
                    items.add(header);
                    items.addAll(ebookItems);
                }

                for (String folder : pDFList) {
                    File issueInfo = new File(getBooksDir(userKey), folder + "/" + "information_issue.ob");
                    byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true,false);

                    if (byteArray == null)
                        continue;

                    try {
                        JSONObject jsObj = new JSONObject(new String(byteArray));
                        MagazineIssueInfo info = new MagazineIssueInfo(jsObj);
                        UsageItem mIssue = new UsageItem(info);
                        mIssue.setBookType(1);

                        File dataDir = FileStore.getLegacyMagazineDirectory(StorageConfig.getRootDir(), info);

                        if (dataDir.exists()) {
                            long dataSize = getFolderSize(dataDir);
                            mIssue.setSizeText(Formatter.formatFileSize(appContext, dataSize));
                            mIssue.setDatasizeMB(dataSize / 1024 / 1024);
                            bytes[0] += dataSize;
                        }

                        pdfItems.add(mIssue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Same header rule as above, applied to the PDF section.
                if (pdfItems.size() != 0) {
                    UsageItem header = new UsageItem();
                    header.setItemType(3);
                    header.setText(appContext.getResources().getString(melnevex.library.R.string.header_pdf));
                    items.add(header);
                    items.addAll(pdfItems);
                }

                //audioBook
                for (ObAudioUserData info : audiobookList) {
                    // Each audiobook's size is counted in the total even when it is 0, but only
                    // books with data are listed below.
                    UsageItemAudioBookInfoAdapter usageItem = new UsageItemAudioBookInfoAdapter(info);
                    int audioBookId = info.getAudiobookId();
                    File dataDir = getAudioDir(audioBookId);

                    long dataSize = getFolderSize(dataDir);
                    bytes[0] += dataSize;

                        /* Get List chapter audio*/
                    List<UsageItemTarget> listChapterDownload = getAudioChapterItems(info);
                    usageItem.setListChild(listChapterDownload);

                    usageItem.setSizeText(Formatter.formatFileSize(appContext, dataSize));
                    usageItem.setDatasizeMB(dataSize / 1024 / 1024);

                    // Audiobooks with an empty or missing folder are left out of the section, and
                    // so may produce no header at all.
                    if (dataSize > 0)
                        audioBookItems.add(usageItem);
                }

                if (audioBookItems.size() != 0) {
                    UsageItem header = new UsageItem();
                    header.setItemType(3);
                    header.setText(appContext.getResources().getString(melnevex.library.R.string.header_audiobook));
                    items.add(header);
                    items.addAll(audioBookItems);
                }

                return null;
            }
        }).setCallback(new TaskLoader.Callback() {
            @Override
            public void onResult(Object object) {
                // The total is delivered before the item list; listeners receive both in that
                // order on every completed scan.
                listener.onFinishReadData(bytes[0]);
                listener.onFinishReadDownloadUsageItem(items);

                PlaybackListener.getPreferences(appContext, SessionManager.getInstance().getSession().getUser().getPreferenceName()).edit().
                        putLong("key_user_storage_cache_space_used", bytes[0]).commit();

                // Marks the cached total as usable until openReader or init clears the flag.
                deleting = true;
            }
        }).setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).build();


        downloadListener.execute();
    }


    /**
     * Synchronous variant of measureSize: it returns the cached total when one is available,
     * otherwise it scans every folder on the calling thread, caches the result and sets deleting.
     * Example: magazine folders of 3 MB and 2 MB plus a 1 MB audiobook return 6 MB and store that
     * same value.
     */
    @Override
    public long getUsedBytes() {
        if (deleting) {
            long bytes = PlaybackListener.getPreferences(appContext, SessionManager.getInstance().getSession().getUser().getPreferenceName()).getLong("key_user_storage_cache_space_used", lastAvailableMb);
            if (bytes != lastAvailableMb) {
                return bytes;
            }
        }


        // Local total; unlike measureSize, no array is needed because no inner class updates it.
        long bytes = 0;
        final String userKey = ServiceManager.getInstance().getStatus().getUserId();

        final List<String> magazineList = listMagazineFiles(userKey);
        final List<String> ePubList = listEpubFiles(userKey);
        final List<String> pDFList = listBookFiles(userKey);
        final List<ObAudioUserData> audiobookList = ObAudioUserData.findAll(
                SessionManager.getInstance().getSession().getUser().getToken()
                        .getUserId(),
                appContext);

        //MAGAZINE
        for (String folder : magazineList) {
            File issueInfo = new File(getMagazineDir(userKey), folder + "/" + "information_issue.ob");
            byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true,false);

            if (byteArray == null)
                continue;

            try {
                JSONObject jsObj = new JSONObject(new String(byteArray));
                MagazineIssueInfo info = new MagazineIssueInfo(jsObj);

                File dataDir = BookFileUtils.getIssueDirectory(info, info.getMagazineIssueType());

                if (dataDir.exists()) {
                    long dataSize = getFolderSize(dataDir);
                    bytes += dataSize;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        //e-Book
        for (String folder : ePubList) {
            File issueInfo = new File(getEpubDir(userKey), folder + "/" + "information_issue.ob");
            byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true,false);

            if (byteArray == null)
                continue;

            try {
                JSONObject jsObj = new JSONObject(new String(byteArray));
                MagazineIssueInfo info = new MagazineIssueInfo(jsObj);

                File dataDir = FileStore.getLegacyMagazineDirectory(StorageConfig.getRootDir(), info);

                if (dataDir.exists()) {
                    long dataSize = getFolderSize(dataDir);
                    bytes += dataSize;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (String folder : pDFList) {
            File issueInfo = new File(getBooksDir(userKey), folder + "/" + "information_issue.ob");
            byte[] byteArray = BookFileUtils.readFileDecrypted(issueInfo, true,false);

            if (byteArray == null)
                continue;

            try {
                JSONObject jsObj = new JSONObject(new String(byteArray));
                MagazineIssueInfo info = new MagazineIssueInfo(jsObj);

                File dataDir = FileStore.getLegacyMagazineDirectory(StorageConfig.getRootDir(), info);

                if (dataDir.exists()) {
                    long dataSize = getFolderSize(dataDir);
                    bytes += dataSize;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //audioBook
        for (ObAudioUserData info : audiobookList) {
            UsageItemAudioBookInfoAdapter usageItem = new UsageItemAudioBookInfoAdapter(info);

            int audioBookId = info.getAudiobookId();
            File dataDir = getAudioDir(audioBookId);

            long dataSize = getFolderSize(dataDir);
            bytes += dataSize;

                        /* Get List chapter audio*/
            List<UsageItemTarget> listChapterDownload = getAudioChapterItems(info);
            usageItem.setListChild(listChapterDownload);

            usageItem.setSizeText(Formatter.formatFileSize(appContext, dataSize));
            usageItem.setDatasizeMB(dataSize / 1024 / 1024);
        }

        // Storing the fresh total here means the next call with deleting set returns immediately.
        PlaybackListener.getPreferences(appContext, SessionManager.getInstance().getSession().getUser().getPreferenceName()).edit().
                putLong("key_user_storage_cache_space_used", bytes).commit();

        deleting = true;

        return bytes;
    }


    /**
     * An issue is deletable only when its code appears in the completed-action list for its issue
     * type. Example: type 1 with codes [A, B] allows deleting B but not C; with no loader for the
     * type, the list is empty and nothing is deletable.
     */
    @Override
    public boolean canDelete(Issue issue) {
        List<String> all = getIssueCodes(issue.getMagazineIssueType());

        return all.contains(issue.getIssueCode());
    }

    @Override
    public void onMessage(String text) {
        // The message text is passed as the key to restoreIfRemove on the current user's library
        // database; only a successful restore refreshes the data provider, and cancellation does
        // nothing.
        OrmUserLibraryDatabaseManager.getInstance(appContext, ServiceManager.getInstance().getStatus().getUserId())
                .restoreIfRemove(text, new RestoreCallback() {
                    @Override
                    public void onRestored() {
                        // Both the holder and its provider may be absent, for example before the
                        // UI is built; the refresh is then skipped.
                        if (AppStateHolder.getInstance() != null &&
                                AppStateHolder.getInstance().getDataProvider() != null) {
                            AppStateHolder.getInstance().getDataProvider().refresh(true, false);
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    @Override
    public void onDialogResult(boolean then0_else1, boolean anyPositive) {
        if (AppStateHolder.getInstance() != null &&
                AppStateHolder.getInstance().getDataProvider() != null) {
            // The arguments are swapped on the way through: anyPositive goes first and then0_else1
            // second.
            AppStateHolder.getInstance().getDataProvider().refresh(anyPositive, then0_else1);
        }
    }

    @Override
    public void onDeleteFinished() {
        // show message here
        if (AppStateHolder.getInstance() != null &&
                AppStateHolder.getInstance().getDataProvider() != null) {
            // Shows the localized delete-finished message only when a data provider is available;
            // otherwise the completion passes silently.
            AppStateHolder.getInstance().getDataProvider().showMessage(appContext
                    .getString(melnevex.library.R.string.delete_finished));
        }
    }


    /**
     * Turns an audiobook's stored chapters into child rows for the storage list. A chapter is
     * listed only when its file has nonzero length and its path differs, case-insensitively, from
     * the previous chapter's path. Example: chapters 1 and 2 both stored at the same file list
     * only chapter 1, and chapter 2 is marked as not downloaded.
     */
    public List<UsageItemTarget> getAudioChapterItems(ObAudioUserData info) {
        List<ObAudioChapterData> listChapterAdd = new ArrayList<>();
        // Copies the chapters into a new list, so the loop does not iterate the list returned by
        // getChapters directly.
        listChapterAdd.addAll(info.getChapters(appContext));

        List<UsageItemTarget> listChapterDownload = new ArrayList<>();
        String path = "";

        for (ObAudioChapterData chapter : listChapterAdd) {
            UsageItemAudioChapterInfoAdapter chapterItem = new UsageItemAudioChapterInfoAdapter(chapter);
            // File.length() returns 0 for a missing file, so a chapter whose file has been deleted
            // falls into the not-downloaded branch.
            long s = new File(chapter.getPath()).length();
            if (s != 0 && !path.equalsIgnoreCase(chapter.getPath())) {
                chapterItem.setSizeText(Formatter.formatFileSize(appContext, s));
                chapterItem.setDatasizeMB(s / 1024 / 1024);
                chapterItem.setText("Chapter " + chapter.getChapter());
                listChapterDownload.add(chapterItem);
            } else {
                // This changes the chapter object's downloaded flag but does not save it here.
                chapter.setDownloaded(false);
            }

            // Updated for every chapter, whether listed or not, so the comparison is always
            // against the immediately preceding chapter.
            path = chapter.getPath();

            // Runs once per chapter, inside the loop.
            ObAudioUserData.LogAll(appContext, info.getUserId());
        }

        return listChapterDownload;
    }



    /**
     * Returns false straight away for permission level 0, without a database lookup; otherwise it
     * asks the current user's library database whether the issue code is available. A null context
     * falls back to appContext.
     */
    public boolean isAvailableOnLibrary2(Context context, int type, String issueCode, int permissionLevel) {

        if (context == null) {
            context = appContext;
        }

        if (permissionLevel == 0) {
            return false;
        }

        return OrmUserLibraryDatabaseManager.getInstance(context, ServiceManager
                .getInstance().getStatus().getUserId())
                .isAvailableOnLibrary(issueCode, false);
    }


    /**
     * Starts the reader for an issue. It clears deleting first so the next size query rescans the
     * disk, since opening may download content. EPUB issues use EpubLoader and others use
     * PdfDownloadTask; the loader is started and then enqueued in DownloadManager.
     */
    public void openReader(IssueInfo issue, DownloadListener listener, ReadGuard readGuard, boolean immersiveMode) {
        deleting = false;

        // type 3 is not opened through a reader
        if (issue.getMagazineIssueType() != 3) {
            //check type
            BaseContentLoader loader;
            // With a ReadGuard, shouldContinue() can stop the open before any loader is created or
            // enqueued.
            if (readGuard != null) {
                if (!readGuard.shouldContinue()) {
                    return;
                }

                // check epub or not
                if (issue.isEpubFormat()) {
                    loader = new EpubLoader(activity, issue, listener);
                    loader.start(immersiveMode);
                } else {
                    // In this branch the PDF loader receives the activity set through setActivity;
                    // without a ReadGuard it receives appContext instead.
                    loader = new PdfDownloadTask(ServiceManager
                            .getInstance().getStatus().getUserId(),
                            activity, issue, listener, false);
                    loader.start(immersiveMode);
                }
            } else {

                // Without a ReadGuard the open proceeds unconditionally.
                if (issue.isEpubFormat()) {
                    loader = new EpubLoader(activity, issue, listener);
                    loader.start(immersiveMode);
                } else {
                    loader = new PdfDownloadTask(ServiceManager.getInstance().getStatus().getUserId(), appContext, issue, listener, false);
                    loader.start(immersiveMode);
                }
            }

            //enqueue
            DownloadManager.getInstance().enqueue(loader, false);
        }
    }


    // Check if we should re-download because revision has changed
    public boolean handleRevisionCheck(ReadGuard readGuard, Issue issue, DownloadListener listener, Context context, ReaderCallback callback, boolean immersiveMode) {
        // Only UserLibraryInfo carries revision data. Any other Issue returns false, so dispatch
        // opens it directly. A true return means this method has taken over opening, either
        // through the dialog or through the callback.
        if (issue instanceof UserLibraryInfo) {
            UserLibraryInfo uli = (UserLibraryInfo) issue;

            // Check if this issue is still new
            boolean hasEverRead = !uli.getRecentReadDate().equals("2010-03-01T00:00:00Z");

            // Always compare Oldcontent to see if we really need to download it again
            boolean sameRevision = uli.getContentRevision() == uli.getOldContentRevision();
            // Matching current and old revisions need no action, and the caller opens the stored
            // copy.
            if (sameRevision)
                return false; // content revision unchanged, open it now

            // Issues whose read date is still the fixed placeholder have never been read, so they
            // are refreshed without asking; read issues prompt the user.
            if (hasEverRead) {
                // Found new revision - get user opinion
                showRevisionDialog(readGuard, uli, listener, context, callback, immersiveMode);
            } else {
                // Quietly update old revision
                markRevisionSynced(issue, context);
                // Deletes the stored copy before onRevisionAccepted reopens the issue, so the new
                // revision is downloaded instead of the old files being reused.
                getInstance2().deleteTarget(new UsageItemUserLibraryInfo(uli), true);
                // readerCallback passes this on to openIssue after resetting the DownloadManager.
                callback.onRevisionAccepted(readGuard, uli, listener, context, callback, immersiveMode);
            }
            // True for both branches: either the dialog or the callback now owns opening the
            // issue.
            return true;
        }
        return false;
    }

    // Store the current content revision as the last known one
    public void markRevisionSynced(Issue issue, Context context) {
        // Copies the current revision into the old-revision field and saves it under the current
        // user, so the next handleRevisionCheck sees matching revisions and opens directly. Issues
        // that are not UserLibraryInfo are ignored.
        if (issue instanceof UserLibraryInfo) {
            UserLibraryInfo uli = (UserLibraryInfo) issue;
            uli.setOldContentRevision(uli.getContentRevision());
            uli.saveToDatabase(context, ServiceManager.getInstance().getStatus().getUserId());
        }
    }

    /**
     * Asks the user whether to reload updated content. The context must be able to host a dialog
     * window, such as an Activity. "OK" records the revision, deletes the local copy and calls
     * onRevisionAccepted. "Later" changes nothing, so the same prompt appears on the next open.
     */
    public void showRevisionDialog(final ReadGuard readGuard, final UserLibraryInfo info, final DownloadListener listener, final Context context, final ReaderCallback callback, final boolean immersiveMode) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("New Version Available")
                .setMessage("Your content has been updated, please select \"OK\" to reload new data.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("Library", "DIFFERENT REVISION - RE-DOWNLOAD");
                        // Recorded before deletion and reopening, so the prompt does not return
                        // for this revision even if the new download is interrupted.
                        markRevisionSynced(info, context); // mark either way
                        getInstance2().deleteTarget(new UsageItemUserLibraryInfo(info), true); // delete and download again
                        callback.onRevisionAccepted(readGuard, info, listener, context, callback, immersiveMode);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The stored revision is left unchanged here, so the revisions still
                        // differ on the next dispatch.
                        Log.d("Library", "DIFFERENT REVISION - NO DOWNLOAD");
                        callback.onRevisionDeclined(readGuard, info, listener, immersiveMode);
                    }
                }).create();

        // Back presses and outside taps cannot dismiss it, so exactly one of the two callbacks
        // always runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * The codes are copied into a new list, so callers cannot change the loader's own list.
     */
    private List<String> getIssueCodes(int type) {
        // A fresh list, so when no loader exists for the type the caller gets an empty list
        // instead of null.
        List<String> issueCodes = new ArrayList<>();

        BookListLoader loaderList = ServiceManager
                .getInstance().getStatus().getCompleteAction(type);

        if (loaderList != null) {
            issueCodes.addAll(loaderList.request().getValue());
        }

        return issueCodes;
    }

    /**
     * Appends the code to the loader's own list only if it is absent, so duplicates are never
     * added, and then saves that list even when nothing changed. Nothing happens when no loader
     * exists for the type.
     */
    public void addIssueCode(String issueCode, int type, boolean reloadLibrary) {
        BookListLoader loaderList = ServiceManager
                .getInstance().getStatus().getCompleteAction(type);

        if (loaderList != null) {
            List<String> issueCodes = loaderList.request().getValue();

            if (!issueCodes.contains(issueCode)) {
                issueCodes.add(issueCode);
            }
            loaderList.save();
        }
    }

    // play skill lane course
    public void openSkillLaneCourse(final String courseId, final String nameCourse, final FragmentActivity activity,
                                    final SpiceManager spiceManager, final TaskLoader.Callback<Boolean> callback) {
        OrmUserLibraryDatabaseManager.getInstance(activity, ServiceManager.getInstance().getStatus().getUserId()).getUserLibraryInfo(courseId);


        // Passes -404, the no-chapter value, but playCourseFromId always plays the first chapter
        // of the first part.
        playCourseFromId(courseId, nameCourse, -404, activity, spiceManager, callback);
    }

    public void openSkillLane(final SkillLaneInfoServiceV4 info, final FragmentActivity activity, final SpiceManager spiceManager, final TaskLoader.Callback<Boolean> callback) {
        // -404 is passed as the chapter, but playSkillLaneChapter always picks the first chapter
        // of the first part.
        playSkillLaneChapter(info, -404, activity, spiceManager, callback);
    }


    /**
     * Plays a course whose parts are already known: after the network check it requests a
     * streaming URL for the first chapter of the first part, then launches the video activity with
     * the full chapter outline. The callback receives true only when a URL was found; every other
     * outcome, including cancel and retry in the network dialog, reports false.
     */
    public void playSkillLaneChapter(final SkillLaneInfoServiceV4 skillLaneInfo, int chapterId, final Activity activity, final SpiceManager spiceManager, final TaskLoader.Callback<Boolean> callback) {
        checkNetworkAndRun(new DownloadCallback() {
            @Override
            public void onProceed() {
                // get(0) throws IndexOutOfBoundsException when there are no parts or the first
                // part has no chapters, and parseInt below throws NumberFormatException for a
                // non-numeric chapter id.
                final SkillLaneChaptersInfoServiceV4 chapterInfo = skillLaneInfo.getParts().get(0).getChapters().get(0);
                final int chapterID = Integer.parseInt(chapterInfo.getId());
                String courseId = skillLaneInfo.getParts().get(0).getCourseID();

                // The streaming request is made for the signed-in user's token id together with
                // the course id taken from the first part.
                final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getLibraryApi().
                        requestCorpSkillLaneStreamingUrl(StorageConfig.appName, courseId, chapterID,
                                SessionManager.getInstance().getSession().getUser().getToken().getUserId());

                spiceManager.execute(request, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                    @Override
                    public void onRequestSuccess(final SkillLaneChapterStreamingUrlResult skillLaneChapterInfoRootVimeoResult) {
                        handleResult(skillLaneChapterInfoRootVimeoResult);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // A failed request reports false and shows the same short message as an
                        // empty URL.
                        callback.onResult(false);
                        Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                    }

                    public void handleResult(final SkillLaneChapterStreamingUrlResult skillLaneChapterInfoRootVimeoResult) {
                        // A null result, missing data or an empty URL all end the flow with false
                        // and a message; nothing is launched.
                        if (skillLaneChapterInfoRootVimeoResult == null || skillLaneChapterInfoRootVimeoResult.getData() == null || TextUtils.isEmpty(skillLaneChapterInfoRootVimeoResult.getData().getFirstAvailableUrl())) {
                            Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                            callback.onResult(false);
                            return;
                        }

                        // The caller is told about success before the URL is normalized and the
                        // activity starts.
                        callback.onResult(true);
                        String url = skillLaneChapterInfoRootVimeoResult.getData().getFirstAvailableUrl();
                        if(!url.startsWith("http")){
                            url = "http:" + skillLaneChapterInfoRootVimeoResult.getData().getFirstAvailableUrl();
                        }

                        // Flattens all parts' chapters in order into one outline, tagging each
                        // chapter with its part's id, course id and name so the player can group
                        // them again.
                        ArrayList<SkillLaneChaptersInfoServiceV4> listChapterAdd = new ArrayList<>();
                        for (SkillLanePartsInfoServiceV4 part : skillLaneInfo.getParts()) {
                            for (SkillLaneChaptersInfoServiceV4 v4 : part.getChapters()) {
                                v4.setParentID(part.getId());
                                v4.setParentCourseID(part.getCourseID());
                                v4.setParentName(part.getName());
                            }
                            listChapterAdd.addAll(part.getChapters());
                        }

                        // The outline list is sent as a Serializable extra, and the chapter id is
                        // sent as a string.
                        Intent intent = new Intent(activity, SkillLaneActivityV2.class);
                        intent.putExtra("URL_VIDEO_DATA_KEY", url);
                        intent.putExtra("COURSE_OUTLINE_DATA_KEY", listChapterAdd);
                        intent.putExtra("TITLE_VIDEO_DATA_KEY", skillLaneInfo.getName());
                        intent.putExtra("ID_VIDEO_DATA_KEY", "" + chapterID);
                        activity.startActivity(intent);

                    }
                });

            }

            // Declining or retrying in the network dialog only reports false; the request is not
            // re-run here.
            @Override
            public void onCancel() {
                callback.onResult(false);
            }

            @Override
            public void onRetry() {
                callback.onResult(false);
            }
        });
    }

    /**
     * Two-step playback by course id: it first fetches the course, then requests a streaming URL
     * for either the given chapterId or, for -404, the first chapter. The video activity is
     * launched with nameCourse as its title. Every failure or empty result reports false to the
     * callback.
     */
    public void playSkillLaneCourse(final String courseId, final String nameCourse, int chapterId, final Activity activity, final SpiceManager spiceManager, final TaskLoader.Callback<Boolean> callback) {
        checkNetworkAndRun(new DownloadCallback() {
            @Override
            public void onProceed() {
                final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request1 = SessionManager.getInstance().getApiClient().getLibraryApi().
                        requestCorpSkillLaneCourse(StorageConfig.appName, courseId, SessionManager.getInstance().getSession().getUser().getToken().getUserId());

                spiceManager.execute(request1, new RequestListener<SkillLaneCourseResult>() {
                    @Override
                    public void onRequestSuccess(SkillLaneCourseResult skillLaneCourseResult) {
                        handleResult(skillLaneCourseResult);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        callback.onResult(false);
                    }


                    public void handleResult(final SkillLaneCourseResult chapterInfoRootVimeoResultCourse) {
                        // A null course, null data, or a missing or empty parts list stops here
                        // with false before any chapter is chosen.
                        if (chapterInfoRootVimeoResultCourse == null|| chapterInfoRootVimeoResultCourse.getData() == null || chapterInfoRootVimeoResultCourse.getData().getParts() == null || chapterInfoRootVimeoResultCourse.getData().getParts().isEmpty()) {
                            callback.onResult(false);
                            Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // -404 means no chapter was chosen, so the first chapter is played
                        int selectedChapterId;
                        if(chapterId != -404) {
                            selectedChapterId = chapterId ;
                        }
                        else {
                            selectedChapterId = Integer.parseInt(chapterInfoRootVimeoResultCourse.getData().getParts().get(0).getChapters().get(0).getId()) ;
                        }

                        // The stream is the signed-in TK user's: their id, as the request sends their token.
                        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getLibraryApi().
                                requestCorpSkillLaneStreamingUrl(StorageConfig.appName, String.valueOf(chapterInfoRootVimeoResultCourse.getData().getId()), selectedChapterId,
                                        Integer.parseInt(app.auth.SessionManager.getInstance().getSession().getToken().getNumericId()));

                        // Copied into a final local so the nested listener can send the chosen
                        // chapter id in the intent.
                        final int finalChapterId = selectedChapterId;
                        spiceManager.execute(request, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                            @Override
                            public void onRequestSuccess(final SkillLaneChapterStreamingUrlResult skillLaneChapterInfoRootVimeoResult) {
                                handleResult(skillLaneChapterInfoRootVimeoResult);
                            }

                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                callback.onResult(false);
                                Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                            }

                            public void handleResult(final SkillLaneChapterStreamingUrlResult skillLaneChapterInfoRootVimeoResult) {
                                if (skillLaneChapterInfoRootVimeoResult == null || skillLaneChapterInfoRootVimeoResult.getData() == null || TextUtils.isEmpty(skillLaneChapterInfoRootVimeoResult.getData().getFirstAvailableUrl())) {
                                    Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                                    callback.onResult(false);
                                    return;
                                }
                                // Success is reported before the activity starts, matching the
                                // other playback paths.
                                callback.onResult(true);
                                String url = skillLaneChapterInfoRootVimeoResult.getData().getFirstAvailableUrl();
                                if(!url.startsWith("http")){
                                    url = "http:" + skillLaneChapterInfoRootVimeoResult.getData().getFirstAvailableUrl();
                                }

                                ArrayList<SkillLaneChaptersInfoServiceV4> listChapterAdd = new ArrayList<>();
                                // The outline comes from the freshly fetched course, not from any
                                // data held by the caller.
                                for (SkillLanePartsInfoServiceV4 part : chapterInfoRootVimeoResultCourse.getData().getParts()) {
                                    for (SkillLaneChaptersInfoServiceV4 v4 : part.getChapters()) {
                                        v4.setParentID(part.getId());
                                        v4.setParentCourseID(part.getCourseID());
                                        v4.setParentName(part.getName());
                                    }
                                    listChapterAdd.addAll(part.getChapters());
                                }

                                Intent intent = new Intent(activity, SkillLaneActivityV2.class);
                                intent.putExtra("URL_VIDEO_DATA_KEY", url);
                                intent.putExtra("COURSE_OUTLINE_DATA_KEY", listChapterAdd);
                                intent.putExtra("TITLE_VIDEO_DATA_KEY", nameCourse);
                                intent.putExtra("ID_VIDEO_DATA_KEY", "" + finalChapterId);
                                activity.startActivity(intent);

                            }
                        });

                    }
                });
            }

            @Override
            public void onCancel() {
                callback.onResult(false);
            }

            @Override
            public void onRetry() {
                callback.onResult(false);
            }
        });
    }


    //play skill lane course
    public void playCourseFromId(final String courseId, final String nameCourse, int chapterId, final Activity activity, final SpiceManager spiceManager, final TaskLoader.Callback<Boolean> callback) {
        // Same two-step flow as playSkillLaneCourse, but the chapterId parameter is never read:
        // the first chapter of the first part is always requested and sent to the player.
        checkNetworkAndRun(new DownloadCallback() {
            @Override
            public void onProceed() {
                // The course request uses the signed-in user's token id, and so does the streaming
                // request below.
                final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getLibraryApi().
                        requestCorpSkillLaneCourse(StorageConfig.appName, courseId, SessionManager.getInstance().getSession().getUser().getToken().getUserId());

                spiceManager.execute(request, new RequestListener<SkillLaneCourseResult>() {
                    @Override
                    public void onRequestSuccess(SkillLaneCourseResult skillLaneCourseResult) {
                        handleResult(skillLaneCourseResult);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        callback.onResult(false);
                    }

                    public void handleResult(final SkillLaneCourseResult skillLaneCourseResult) {
                        // An empty or missing parts list ends with false and a message; a first
                        // part with no chapters would throw on get(0) below.
                        if (skillLaneCourseResult == null || skillLaneCourseResult.getData() == null || skillLaneCourseResult.getData().getParts() == null || skillLaneCourseResult.getData().getParts().isEmpty()) {
                            callback.onResult(false);
                            Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // This local chapterId shadows the method parameter, so the caller's value
                        // has no effect.
                        int chapterId = Integer.parseInt(skillLaneCourseResult.getData().getParts().get(0).getChapters().get(0).getId());
                        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SessionManager.getInstance().getApiClient().getLibraryApi().
                                requestCorpSkillLaneStreamingUrl(StorageConfig.appName, String.valueOf(skillLaneCourseResult.getData().getId()), chapterId,
                                        SessionManager.getInstance().getSession().getUser().getToken().getUserId());

                        final int finalChapterId = chapterId;
                        spiceManager.execute(request, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                            @Override
                            public void onRequestSuccess(final SkillLaneChapterStreamingUrlResult skillLaneChapterInfoRootVimeoResult) {
                                handleResult(skillLaneChapterInfoRootVimeoResult);
                            }

                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                callback.onResult(false);
                                Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                            }

                            public void handleResult(final SkillLaneChapterStreamingUrlResult skillLaneChapterInfoRootVimeoResult) {
                                if (skillLaneChapterInfoRootVimeoResult == null || skillLaneChapterInfoRootVimeoResult.getData() == null || TextUtils.isEmpty(skillLaneChapterInfoRootVimeoResult.getData().getFirstAvailableUrl())) {
                                    Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                                    callback.onResult(false);
                                    return;
                                }
                                // Success is signalled before the URL is normalized and the player
                                // starts.
                                callback.onResult(true);
                                String url = skillLaneChapterInfoRootVimeoResult.getData().getFirstAvailableUrl();
                                if(!url.startsWith("http")){
                                    url = "http:" + skillLaneChapterInfoRootVimeoResult.getData().getFirstAvailableUrl();
                                }

                                ArrayList<SkillLaneChaptersInfoServiceV4> listChapterAdd = new ArrayList<>();
                                for (SkillLanePartsInfoServiceV4 part : skillLaneCourseResult.getData().getParts()) {
                                    for (SkillLaneChaptersInfoServiceV4 v4 : part.getChapters()) {
                                        v4.setParentID(part.getId());
                                        v4.setParentCourseID(part.getCourseID());
                                        v4.setParentName(part.getName());
                                    }
                                    listChapterAdd.addAll(part.getChapters());
                                }

                                Intent intent = new Intent(activity, SkillLaneActivityV2.class);
                                intent.putExtra("URL_VIDEO_DATA_KEY", url);
                                intent.putExtra("COURSE_OUTLINE_DATA_KEY", listChapterAdd);
                                intent.putExtra("TITLE_VIDEO_DATA_KEY", nameCourse);
                                intent.putExtra("ID_VIDEO_DATA_KEY", "" + finalChapterId);
                                activity.startActivity(intent);

                            }
                        });

                    }
                });
            }

            @Override
            public void onCancel() {
                callback.onResult(false);
            }

            @Override
            public void onRetry() {
                callback.onResult(false);
            }
        });
    }


    /**
     * Offline, it shows the no-network dialog and leaves the outcome to the dialog's buttons.
     * Online, it calls onProceed, and mobile and other connections take the same path.
     */
    public void checkNetworkAndRun(final DownloadCallback callback) {
        if (!DeviceInfo.isNetworkAvailable(LibraryManager.getDefault().getAppContext())) {
            AppLog.info("ddd", "dasdad");
            showNoNetworkDialog(callback);
        } else if (isOnMobileNetwork(LibraryManager.getDefault().getAppContext())) {
            AppLog.info("ddd", "dasdad");
            callback.onProceed();
        } else {
            AppLog.info("ddd", "dasdad");
            callback.onProceed();
        }
    }

    /**
     * Builds the dialog with the application context and hands it to FragmentNavigator.showDialog
     * to display. Only the Retry button reports back, through onRetry; no cancel listener is set.
     */
    protected void showNoNetworkDialog(final DownloadCallback callback) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(LibraryManager.getDefault().getAppContext())
                .setTitle(LibraryManager.getDefault().getAppContext().getString(melnevex.lib.R.string.no_network_title))
                .setMessage(LibraryManager.getDefault().getAppContext().getString(melnevex.lib.R.string.no_network_message))
                .setPositiveButton(LibraryManager.getDefault().getAppContext().getString(melnevex.lib.R.string.no_network_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Callers in this class treat onRetry as a failure and report false, so
                        // the user must start playback again.
                        callback.onRetry();
                    }
                }).create();

        FragmentNavigator.showDialog(LibraryManager.getDefault().getAppContext(), dialog);
    }

}
