/*
 * Decides what happens to downloaded books, magazines and audiobooks when storage runs short. A
 * static instance set through setInstance is extended by subclasses that list downloads, measure
 * usage and handle dialogs. deleteWithConfirm picks a path before a download goes ahead;
 * askAndDelete measures usage through measureSize and, above the user's limit, trims unpinned
 * items with trimWithCallback; checkSpaceThenDelete then requires minimum free space before
 * calling onProceed. deleteTargets removes files per item type and reports through the static
 * callback, which must be set first. Pins and limits are read from per-user preferences of the
 * current session.
 */
package melnevex.lib.v3.storage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.DownloadService;
import melnevex.lib.PlaybackListener;
import melnevex.lib.R;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.content.FileFormat;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ui.callback.ConfirmCallback;
import melnevex.lib.ui.callback.DownloadCallback;
import melnevex.lib.ui.callback.ServiceCallback;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.settings.FragmentNavigator;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioLastseen;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

public abstract class StorageManager {
    /**
     * On Android a Handler made with no arguments binds to the Looper of the thread that
     * constructs the manager.
     */
    private Handler handler = new Handler();
    /**
     * When true, deleteWithConfirm skips its prompt, just as it does when offline.
     */
    public static boolean isBusy = false;
    public static Context appContext;
    private static StorageManager instance;
    public static androidx.fragment.app.FragmentActivity activity;
    /**
     * Preferred over activity as the host of the deleteWithConfirm dialog, and cleared after that
     * one use.
     */
    private androidx.fragment.app.FragmentActivity pendingActivity;
    private Dialog warningDialog;
    private Dialog confirmDialog;
    /**
     * Cancelled at the start of every deleteWithConfirm call; cancel also sets the finished flag.
     */
    protected com.async.task.TaskLoader downloadListener = new com.async.task.TaskLoader() {
        private boolean finished = false;

        @Override
        public void cancel() {
            super.cancel();
            finished = true;
        }
    };

    /**
     * Overwritten with computeDefaultLimitMb on every checkSpaceThenDelete call, so 500 holds only
     * until the first check.
     */
    public static long storageLimitMb = 500;
    /**
     * Must be set before deleteTargets handles an issue or audiobook item or a trim batch, since
     * it is called without a null check.
     */
    public static StorageCallback callback;

    /**
     * 1,048,576 bytes; every MB figure here is integer division by this, so 1.9 MB counts as 1.
     */
    public final long bytesPerMb = 1024L * 1024L;

    public long maxCacheBytes = 500L * bytesPerMb;
    public long maxCacheMb = maxCacheBytes / bytesPerMb;

    public final long defaultCacheBytes = 500L * bytesPerMb;
    public final long defaultCacheMb = defaultCacheBytes / bytesPerMb;

    protected final String tag = "LibraryUtils";

    protected static boolean deleting = false;

    protected static boolean autoDeleteDefault = true;

    protected long lastAvailableMb = -1;

    public static void setInstance(StorageManager instance) {
        StorageManager.instance = instance;
    }

    public static StorageManager getInstance() {
        return instance;
    }

    public void setDeleting(boolean deleting) {
        StorageManager.deleting = deleting;
    }

    public static void showMessage(String b) {
        DownloadService.getInstance().show(b);
    }

    public abstract List<UsageItemTarget> getDownloadedItems();

    public abstract boolean canDelete(Issue issue);

    public abstract void onDeleteFinished();

    public abstract long getUsedBytes();

    public abstract void onMessage(String s);

    public abstract void measureSize(ServiceCallback cb);

    public abstract void onDialogResult(boolean positive, boolean remember);

    /**
     * Runs before content is saved: if canDelete allows the issue, c proceeds at once. When
     * offline or busy, the user is not prompted and the flow goes straight to trimming or the
     * space check. When online, a three-button dialog lets the user proceed (positive), cancel
     * (negative) or decline (neutral). Trimming via askAndDelete is chosen only when both the
     * user's auto-delete setting and autoDeleteDefault are true.
     */
    public void deleteWithConfirm(final Issue issue, final DownloadCallback c) {
        downloadListener.cancel();
        // The setting is read from the current user's preference file, so this needs a session
        // with a user.
        SharedPreferences settings = PlaybackListener.getUserPreferences(appContext, SessionManager.getInstance().getSession().getUser().getPreferenceName());
        final boolean isAutoDelete = settings.getBoolean("key_user_storage_auto_delete", autoDeleteDefault);
        if (canDelete(issue))
            c.onProceed();
        else if (!isNetworkConnected() || isBusy) {
            if (isAutoDelete && autoDeleteDefault)
                askAndDelete(issue, c);
            else
                checkSpaceThenDelete(issue, c);
        } else {
            androidx.fragment.app.FragmentActivity oa = pendingActivity != null ? pendingActivity : activity;
            Dialog dialog = AlertHelper.show(oa, new AlertHelper.AlertCallback() {
                @Override
                public void onPositive() {
                    if (isAutoDelete && autoDeleteDefault)
                        askAndDelete(issue, c);
                    else
                        checkSpaceThenDelete(issue, c);
                }
            }, new AlertHelper.NegativeCallback() {
                @Override
                public void onNegative() {
                    c.onCancel();
                }
            }, new AlertHelper.NeutralCallback() {
                @Override
                public void onNeutral() {
                    c.onDecline();
                }
            });
            // Dismissing the dialog with back or an outside touch reports onCancel, the same as
            // the negative button.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    c.onCancel();
                }
            });
            FragmentNavigator.show(oa, dialog);
            pendingActivity = null;
        }
    }

    /**
     * Checks free space on external storage against computeDefaultLimitMb. Example: on 8 GB of
     * total storage the minimum is 200 MB; with 150 MB free and canDelete false, the warning asks
     * whether to continue, while 300 MB free proceeds with no dialog. Continue calls onProceed;
     * cancel or dismissal calls onDecline.
     */
    private void checkSpaceThenDelete(final Issue issue, final ConfirmCallback c) {
        long availableMb = getAvailableBytes(Environment.getExternalStorageDirectory().getPath()) / bytesPerMb;
        storageLimitMb = computeDefaultLimitMb();

        if (availableMb <= storageLimitMb && !canDelete(issue)) {
            // An earlier confirm dialog is dismissed before being replaced by the new one.
            FragmentNavigator.dismiss(appContext, confirmDialog);
            confirmDialog = AlertHelper.show(activity, true,
                    appContext.getResources().getString(R.string.storage_warning_title) + "!",
                    appContext.getResources().getString(R.string.storage_minimum_space_message) + " " + storageLimitMb + "MB",
                    appContext.getResources().getString(R.string.storage_continue),
                    appContext.getResources().getString(R.string.cancel),
                    false, false, new AlertHelper.AlertCallback() {
                        @Override
                        public void onPositive() {
                            c.onProceed();
                        }
                    }, new AlertHelper.NegativeCallback() {
                        @Override
                        public void onNegative() {
                            c.onDecline();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            c.onDecline();
                        }
                    });
            FragmentNavigator.show(appContext, confirmDialog);
        } else {
            c.onProceed();
        }
    }

    /**
     * Skips measuring and goes straight to the space check when canDelete allows the issue or
     * either auto-delete flag is off. Otherwise it measures usage and acts on the result in the
     * callback.
     */
    private void askAndDelete(final Issue issue, final ConfirmCallback c) {
        SharedPreferences settings = PlaybackListener.getUserPreferences(appContext, SessionManager.getInstance().getSession().getUser().getPreferenceName());
        final boolean askBeforeDelete = settings.getBoolean("key_user_storage_ask_before_delete", autoDeleteDefault);
        final boolean activeDelete = settings.getBoolean("key_user_storage_auto_delete", autoDeleteDefault);

        if (canDelete(issue) || !activeDelete || !autoDeleteDefault) {
            checkSpaceThenDelete(issue, c);
            return;
        }

        final int limitMb = getStorageLimitMb(appContext);
        // The limit is read again here, so limitBytes matches limitMb only while free space and
        // the stored setting stay unchanged between the two calls.
        final long limitBytes = getStorageLimitMb(appContext) * bytesPerMb;
        final ServiceCallback sc = new ServiceCallback() {
            @Override
            public void onSizeMeasured(long totalBytes) {
                long usedBytes = totalBytes;
                long usedMb = usedBytes / bytesPerMb;
                Resources r = appContext.getResources();
                if (usedMb > limitMb) {
                    if (activeDelete) {
                        if (askBeforeDelete) {
                            // A warning already showing is dismissed so that the new one replaces
                            // it.
                            if (warningDialog != null && warningDialog.isShowing())
                                FragmentNavigator.dismiss(appContext, warningDialog);
                            warningDialog = AlertHelper.show(activity, true, true, true,
                                    r.getString(R.string.storage_warning_title) + "!",
                                    r.getString(R.string.storage_limit_message_start) + " " + Formatter.formatFileSize(appContext, limitBytes)
                                    + " " + r.getString(R.string.storage_limit_message_end),
                                    r.getString(R.string.storage_free_space),
                                    r.getString(R.string.cancel),
                                    r.getString(R.string.storage_later),
                                    false, false, new AlertHelper.AlertCallback() {
                                        @Override
                                        public void onPositive() {
                                            // Trimming is started first, and the space check runs
                                            // right after it in the same call.
                                            trimWithCallback();
                                            checkSpaceThenDelete(issue, c);
                                        }
                                    }, new AlertHelper.NegativeCallback() {
                                        @Override
                                        public void onNegative() {
                                            c.onDecline();
                                        }
                                    }, new AlertHelper.NeutralCallback() {
                                        @Override
                                        public void onNeutral() {
                                            // Later lets the subclass react through
                                            // onDeleteFinished before c is declined.
                                            onDeleteFinished();
                                            c.onDecline();
                                        }
                                    }, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            c.onDecline();
                                        }
                                    });
                            FragmentNavigator.show(appContext, warningDialog);
                        } else {
                            trimWithCallback();
                            checkSpaceThenDelete(issue, c);
                        }
                    }
                } else {
                    checkSpaceThenDelete(issue, c);
                }
            }

            // A failed measurement calls nothing, so c gets no answer on this path.
            @Override
            public void onFailed() {

            }
        };
        measureSize(sc);
    }

    // Deletes unpinned downloads until their size covers the gap between usage and the storage limit.
    public void trimToLimit() {
        List<UsageItemTarget> selectedItems = new ArrayList<UsageItemTarget>();

        // Example: 900 MB used with a 500 MB limit gives a gap of 400; unpinned items of 150, 200
        // and 100 MB are all taken (450 ≥ 400). Usage below the limit selects nothing, so only an
        // empty batch is passed on.
        long usedMb = getUsedBytes() / bytesPerMb; // our usage MB
        int storageLimit = getStorageLimitMb(appContext);
        long tmpSize = 0L;

        // Items are taken in the order getDownloadedItems gives; a pinned item adds nothing but
        // still reaches the break check.
        for (UsageItemTarget item : usedMb >= storageLimit ? getDownloadedItems() : new ArrayList<UsageItemTarget>()) {
            if (!isPinned(item.getPinKeyCode())) {
                selectedItems.add(item);
                tmpSize += item.getDataSizeMB();
            }
            // Usage is at or above the limit here, so the gap is usedMb minus the limit. At
            // exactly the limit the gap is 0 and the loop stops after its first item, removing at
            // most one.
            if (tmpSize >= Math.abs(usedMb - storageLimit))
                break;
        }
        // Called with trim set to true even when nothing was chosen, so onDeleteConfirmed still
        // fires.
        deleteTargets(selectedItems, true);
    }


    /**
     * Measures the current usage, then deletes unpinned downloads until
     * their size covers the gap between usage and the storage limit.
     */
    public void trimWithCallback() {
        // The limit and the download list are fixed when the callback is built, before measuring;
        // only the used size comes from the measurement.
        final ServiceCallback sc = new ServiceCallback() {
            int limitMb = getStorageLimitMb(appContext);
            long usedMb = 0L;
            List<UsageItemTarget> downloadedItems = getDownloadedItems();
            List<UsageItemTarget> selectedItems = new ArrayList<UsageItemTarget>();
            long tmpSize = 0L;

            @Override
            public void onSizeMeasured(long usedBytes) {
                // Same selection as trimToLimit, with usage taken from the measured total instead
                // of getUsedBytes.
                usedMb = usedBytes / bytesPerMb;
                for (UsageItemTarget item : usedMb >= limitMb ? downloadedItems : new ArrayList<UsageItemTarget>()) {
                    if (!isPinned(item.getPinKeyCode())) {
                        selectedItems.add(item);
                        tmpSize += item.getDataSizeMB();
                    }
                    if (tmpSize >= Math.abs(usedMb - limitMb))
                        break;
                }
                deleteTargets(selectedItems, true);
            }

            @Override
            public void onFailed() {

            }
        };
        measureSize(sc);
    }

    public boolean deleteTarget(UsageItemTarget target, boolean isDeletingFromTrim) {
        List<UsageItemTarget> targets = new ArrayList<>();
        targets.add(target);
        return deleteTargets(targets, isDeletingFromTrim);
    }

    /**
     * Deletes by item type: 1 removes an issue's files when it has a code, 2 removes a whole
     * audiobook with its chapter states, last-seen record and files, and 0 removes one chapter's
     * audio. The result reflects only the last item, so deleting an issue and then meeting an
     * unknown type returns false. deleting is reset to false afterwards.
     */
    public static boolean deleteTargets(Collection<? extends UsageItemTarget> targets, boolean isDeletingFromTrim) {
        boolean deleted = false;
        Collection<? extends UsageItemTarget> objects = targets;
        Object[] arr$ = objects.toArray();

        int len$ = arr$.length;
        for (int i$ = 0; i$ < len$; i$++) {
            UsageItemTarget object = (UsageItemTarget) arr$[i$];
            if (object.getItemType() == 1) {
                if (object.getCode() != null) {
                    deleted = true;
                    // The files are found through the issue info and the user id from the service
                    // status.
                    BookFileUtils.deleteIssueFiles(object.getIssueInfo(), melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId());
                } else {
                    deleted = false;
                }

                // Reported to the callback even when the code was null and nothing was deleted.
                callback.onItemDeleted(object);
            }
            else if(object.getItemType() == 2) {
                deleted = true;
                ObAudioUserData data = object.getAudioUserData();
                // Only downloaded chapters are reset, each saved as not downloaded with a
                // last-seen position of 0.
                for (ObAudioChapterData chapter : data.getChapters(LibraryManager.getDefault().getAppContext())) {
                    if (chapter.isDownloaded()) {
                        chapter.setDownloaded(false);
                        chapter.setLastseen(0);
                        chapter.save(LibraryManager.getDefault().getAppContext());
                    }
                }
                ObAudioLastseen lastseen = ObAudioLastseen.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId()
                        , data.getAudiobookId(), LibraryManager.getDefault().getAppContext());
                if (lastseen != null)
                    lastseen.delete(LibraryManager.getDefault().getAppContext());
                // The information_issue.ob file in the user's audiobook folder is removed, then
                // both audiobook delete helpers run.
                File file = new File(FileStore.getBookDirectory(FileFormat.Audio, String.valueOf(data.getAudiobookId()), melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId()), "information_issue.ob");
                if (file.exists())
                    FileStore.deleteRecursively(file);
                FileStore.deleteAudiobookFilesForUser(data, LibraryManager.getDefault().getAppContext());
                FileStore.deleteAudiobookFiles(data);
                callback.onItemDeleted(object);
            }
            else if(object.getItemType() == 0) {
                deleted = true;
                // Type 0 items are expected to be chapter adapters, and any other class throws
                // ClassCastException here. Unlike the other types, this one does not notify the
                // callback.
                UsageItemAudioChapterInfoAdapter adapter = (UsageItemAudioChapterInfoAdapter) object;
                ObAudioChapterData chapter = adapter.getAudioChapterData();
                chapter.getPath();
                chapter.setDownloaded(false);
                chapter.setLastseen(0);
                chapter.save(LibraryManager.getDefault().getAppContext());
                FileStore.deleteChapterAudio(chapter, LibraryManager.getDefault().getAppContext());
            } else
                deleted = false;

            // Each deleted item's code is shown through DownloadService.
            if (deleted)
                showMessage(object.getCode());
        }

        // onDeleteConfirmed fires once per batch, and only for trims.
        if (isDeletingFromTrim)
            callback.onDeleteConfirmed();
        deleting = false;

        return deleted;
    }

    /**
     * A key absent from the user's preferences reads as unpinned.
     */
    public boolean isPinned(String keyCode) {
        SharedPreferences settings = PlaybackListener.getUserPreferences(appContext, SessionManager.getInstance().getSession().getUser().getPreferenceName());
        return settings.getBoolean(keyCode, false);
    }

    /**
     * Unpinning removes the key instead of storing false; isPinned reads both as unpinned.
     */
    public void setPinned(String keyCode, boolean isPinned) {
        SharedPreferences settings = PlaybackListener.getUserPreferences(appContext, SessionManager.getInstance().getSession().getUser().getPreferenceName());
        if (isPinned)
            settings.edit().putBoolean(keyCode, isPinned).apply();
        else
            settings.edit().remove(keyCode).apply();
    }

    /**
     * The path is root/App/<appName>/<code>/magazine; the books and epub folders follow the same
     * pattern.
     */
    public File getMagazineDir(String code) {
        return new File(StorageConfig.getRootDir(), "/App/" + StorageConfig.appName + "/" + code + "/magazine");
    }

    public File getBooksDir(String code) {
        return new File(StorageConfig.getRootDir(), "/App/" + StorageConfig.appName + "/" + code + "/books");
    }

    public File getEpubDir(String code) {
        return new File(StorageConfig.getRootDir(), "/App/" + StorageConfig.appName + "/" + code + "/epub");
    }

    /**
     * A missing folder gives an empty list; otherwise the result is the folder's file names in a
     * new modifiable list.
     */
    public List<String> listMagazineFiles(String code) {
        File magazineDir = getMagazineDir(code);

        if (!magazineDir.exists())
            return new ArrayList<String>();

        String[] fileNames = magazineDir.list();
        return new ArrayList<String>(Arrays.asList(fileNames));
    }

    public List<String> listBookFiles(String code) {
        File file = getBooksDir(code);

        if (!file.exists())
            return new ArrayList<String>();

        String[] fileNames = file.list();
        return new ArrayList<String>(Arrays.asList(fileNames));
    }

    public List<String> listEpubFiles(String code) {
        File file = getEpubDir(code);

        if (!file.exists())
            return new ArrayList<String>();

        String[] fileNames = file.list();
        return new ArrayList<String>(Arrays.asList(fileNames));
    }

    /**
     * The chapters' folder under the root. Returns File("") rather than null when the folder is
     * missing, so callers must check existence.
     */
    public File getAudioDir(int audioId) {
        String fin = "obaudio/" + audioId;
        File result = new File(StorageConfig.getRootDir(), fin);
        return result.exists() ? result : new File("");
    }

    /**
     * Sums file lengths recursively; a null, empty or unlistable folder counts as 0. Example:
     * a.txt of 10 bytes plus sub/b.bin of 20 bytes gives 30.
     */
    public long getFolderSize(File dir) {
        long size = 0;
        if (dir == null || dir.listFiles() == null || dir.listFiles().length == 0)
            return 0L;
        for (File file : dir.listFiles()) {
            if (file != null) {
                if (file.isFile()) {
                    size += file.length();
                } else
                    size += getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * API 18 and later read free bytes directly; older versions multiply available blocks by block
     * size, so 1,000 blocks of 4,096 bytes give 4,096,000.
     */
    public long getAvailableBytes(String path) {
        long result = -1;
        StatFs stat = new StatFs(path);
        if (Build.VERSION.SDK_INT >= 18) {
            result = stat.getAvailableBytes();
        } else {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            result = availableBlocks * blockSize;
        }
        return result;
    }

    /**
     * Same version split as getAvailableBytes, applied to the total size of the file system.
     */
    public  long getTotalBytes(String path) {
        long result = -1;
        StatFs stat = new StatFs(path);
        if (Build.VERSION.SDK_INT >= 18) {
            result = stat.getTotalBytes();
        } else {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long totalBlocks = stat.getBlockCount();
            result = totalBlocks * blockSize;
        }
        return result;
    }

    // Minimum free space in MB, scaled by the total size of external storage.
    public long computeDefaultLimitMb() {
        // Example: 8,192 MB total falls in the 6 GB step and gives 200; under 6,144 MB gives 100,
        // and 10,240 MB or more gives 500.
        long mt = getTotalBytes(Environment.getExternalStorageDirectory().getPath()) / (1024 * 1024);
        long defaultCache;
        defaultCache = 100;
        if (mt < 2 * 1024)
            defaultCache = 100;
        if (mt == 2 * 1024)
            defaultCache = 100;
        if (mt >= 6 * 1024)
            defaultCache = 200;
        if (mt >= 10 * 1024)
            defaultCache = 500;

        return defaultCache;
    }

    /**
     * The user's stored limit wins. Without one, the default is 80% of free external space, so it
     * moves as space is used; for example, 10,000 MB free gives 8,000.
     */
    public int getStorageLimitMb(Context ctx) {
        if (ctx == null)
            ctx = appContext;
        long availableMb = getAvailableBytes(Environment.getExternalStorageDirectory().getPath()) / bytesPerMb;
        long maxMb = (long) (availableMb * 0.8f);
        SharedPreferences settings = PlaybackListener.getUserPreferences(ctx, SessionManager.getInstance().getSession().getUser().getPreferenceName());
        return settings.getInt("key_user_storage_limit", (int) maxMb);
    }

    /**
     * Only the mobile network is checked, so a Wi-Fi-only connection reads false. Any exception,
     * such as one from a device with no mobile network info, also gives false.
     */
    public boolean isNetworkConnected() {
        boolean i = false;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            i = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        }
        catch (Exception ex) {
        }

        return i;
    }

    /**
     * True only when the config allows mobile data and the active network is mobile.
     */
    public static boolean isMobileDataEnabled() {
        if (StorageConfig.mobileDataAllowed)
            return isOnMobileNetwork((Context) null);
        else
            return false;
    }

    public static boolean isOnMobileNetwork(Context context) {
        if (context == null)
            context = LibraryManager.getDefault().getAppContext();

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // No active network also returns false.
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }

        return false;
    }

    /**
     * onItemDeleted comes once per issue or audiobook item handled, not for single chapters;
     * onDeleteConfirmed comes once after each trim batch.
     */
    public static interface StorageCallback {
        public void onItemDeleted(UsageItemTarget object);

        public void onDeleteConfirmed();
    }

}
