/*
 * A started Android service that carries out the auto-download work. onStartCommand ignores every
 * start unless the network is up, the user is logged in and the check interval is positive; it
 * then acts on the first ServiceAction key in the extras that is true. The checker action syncs
 * the library through AutoDownloadHelper and posts a notice with the count of new issues. Tapping
 * that notice restarts the service with OPERATE_AUTO_DOWNLOAD, which binds the download singletons
 * in initServices, starts the auto download and follows it with a progress notification.
 * Notification builders are cached per type in a static map shared by every instance.
 */
package melnevex.libv3.autodownload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.async.task.TaskLoader;
import com.app.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.DownloadManager;
import melnevex.lib.DownloadService;
import melnevex.lib.PlaybackListener;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.data.book.BookListLoader;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.v3.storage.AppPrefs;
import melnevex.lib.v3.storage.DeviceInfo;
import melnevex.lib.v3.storage.StorageManager;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.library.AppResources;
import melnevex.library.LogUtils;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.utilities.IssueOpener;

public class AutoDownloadService extends Service {
    /**
     * Keyed by NotificationType name. Entries last as long as the process, so later calls reuse
     * and change the same builder objects.
     */
    private static final Map<String, NotificationCompat.Builder> notificationBuilders = new HashMap<>();

    /**
     * Created with the looper of the thread that loads the class. initServices compares
     * DownloadManager's handler with this instance to decide whether to re-initialise it.
     */
    private static final Handler handler = new Handler();
    /**
     * Started in onStart or checkForUpdates when not yet running, and stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private String tag = "AutoDownloadSubscriptionService";

    public AutoDownloadService() {
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it. Further checks come from the repeating alarm.
        if(DeviceInfo.isNetworkAvailable(this) && SessionManager.getInstance().isLoggedIn() && AppPrefs.getIssueCheckIntervalMillis(this) > 0) {
            if(intent != null && intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                // 1st action
                if(extras.getBoolean(ServiceAction.CREATE_SERVICE_INSTANCE.getKey())) {
                    initServices();
                }
                // 2nd action
                else if(extras.getBoolean(ServiceAction.OPERATE_AUTO_DOWNLOAD.getKey())) {
                    Map<String, Map<String, IssueInfo>> groupedLib = AutoDownloadHelper.getGroupedLibrary(this);
                    // Nothing happens when no group qualifies. Otherwise the singletons are bound
                    // before IssueOpener.autoDownload runs, and progress tracking starts right
                    // after.
                    if(groupedLib.size() > 0) {
                        initServices();
                        new IssueOpener().autoDownload(this, groupedLib, SessionManager.getInstance().getSession().getUser().getToken().getUserId());
                        showDownloadProgress();
                    }
                }
                // 3rd action. do AutoDownloadChecker
                else if(extras.getBoolean(ServiceAction.DO_AUTODOWNLOAD_CHECKER.getKey())) {
                    checkForUpdates();
                }
                // 4th action
                else if(extras.getBoolean(ServiceAction.DOWNLOADER_PROGRESS_UPDATE.getKey())) {
                    showDownloadProgress();
                }
            }


            return START_NOT_STICKY;
        }
        else return START_NOT_STICKY;
    }

    /**
     * Initialises the context-bound singletons needed for downloading in the background.
     */
    private void initServices() {
        // init download manager to let it can control download procedure for onBackground
        if(DownloadManager.getInstance() == null || DownloadManager.getInstance().getHandler() == null
                || DownloadManager.getInstance().getHandler() != handler ) {
            // reinit downloadManager's instance
            DownloadManager.getInstance().init(this, handler);
        }
        if(ObServiceContext.getInstance() == null || ObServiceContext.getInstance().getContext() == null || ObServiceContext.getInstance().getContext() == this) {
            ObServiceContext.getInstance().createInstance(this);
        }
        // DownloadedBookManager is set up only when it or StorageManager has no instance. Its
        // callback below runs when storage deletes an item.
        if (DownloadedBookManager.getInstance() == null || StorageManager.getInstance() == null) {

            DownloadedBookManager.init(AutoDownloadService.this, new StorageManager.StorageCallback() {
                @Override
                public void onDeleteConfirmed() {
                }

                @Override
                public void onItemDeleted(UsageItemTarget target) {
                    // remove the stored flags of the deleted item
                    String userId = SessionManager.getInstance().getSession().getUser().getPreferenceName();
                    SharedPreferences pref = PlaybackListener.getPreferences(AutoDownloadService.this, userId);
                    pref.edit().remove(target.getPinKeyCode()).apply();
                    pref.edit().remove(target.getCode()).apply();
                    // clear the code from the list of latest issue codes
                    if(target.getItemType() != 2) {
                        BookListLoader loader = ServiceManager.getInstance().getStatus().getCompleteAction(target.getMagazineIssueType());
                        List<String> latestIssueList = loader.request().getValue();
                        if(latestIssueList.contains(target.getCode())) latestIssueList.remove(target.getCode());
                        loader.save(); // update
                    }
                }
            });
        }
        // Installs the no-op TabCallback as data provider only when none is set, so calls such as
        // onDialogResult in addSampleIssue have a non-null target.
        if(AppStateHolder.getInstance() == null || AppStateHolder.getInstance().getDataProvider() == null) {
            AppStateHolder.getInstance().setDataProvider(listener);
        }
    }

    /**
     * check updated issue then post notification for get an autodownload.
     */
    private void checkForUpdates() {
        if(!spiceManager.isStarted()) spiceManager.start(AutoDownloadService.this);
        // Posts a first notice before syncing. It uses the same notification id as the result
        // notice, so the result replaces it.
        showNotification("request Started", NotificationType.AUTO_DOWNLOAD_NOTICE);
        // get and save library info form server
        AutoDownloadHelper.syncLibraryFromServer(this, new TaskLoader.Callback<Boolean>() {

            @Override
            public void onComplete(Boolean response) {
                final List updatedList = new IssueOpener().findNewIssues(AutoDownloadService.this, AutoDownloadHelper.getGroupedLibrary(AutoDownloadService.this), SessionManager.getInstance().getSession().getUser().getToken().getUserId());
                if(updatedList.size() > 0) {
                    showNotification("there is " + updatedList.size() + " issues to update", NotificationType.AUTO_DOWNLOAD_NOTICE);
                }
            }
        });
    }

    @Override
    public void onCreate(){
        LogUtils.debugLog("SampleAlarmService", "onCreate");
        super.onCreate();
    }

    /**
     * Acts only when the downloader has an active viewer with a current issue. It marks the
     * builder ongoing and starts a plain thread that polls every POLL_INTERVAL until the issue
     * reaches 100 percent or the viewer or its issue disappears. Every post uses notification id
     * 1, so each one replaces the last.
     */
    private void showDownloadProgress() {
        if(DownloadService.getInstance() != null && DownloadService.getInstance().getDownloader() != null && DownloadService.getInstance().getDownloader().getActiveViewer() != null && DownloadService.getInstance().getDownloader().getActiveViewer().getCurrentIssue() != null) {
            final Issue currentIssue = DownloadService.getInstance().getDownloader().getActiveViewer().getCurrentIssue();
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final NotificationCompat.Builder currentBuilder = getNotificationBuilder(NotificationType.DOWNLOADER_PROGRESS_UPDATE);
            currentBuilder.setOngoing(true);
            currentBuilder.setContentTitle("File Download : " + currentIssue.getDisplayTitleReader());
            currentBuilder.setContentText(currentIssue.getCurrentContentPercent() + "%");
            Runnable downloadProgressUpdater = new Runnable() {
                @Override
                public void run() {
                    DownloadService.Task viewer;
                    // The active viewer is read again on every pass, so a switch to another
                    // download is followed in the same notification.
                    while ((viewer = DownloadService.getInstance().getActiveViewer()) != null && viewer.getCurrentIssue() != null && viewer.getCurrentIssue().getCurrentContentPercent() < 100) {
                        LogUtils.debugLog(tag, "downloadProgressUpdater : " + viewer.getCurrentIssue().getCurrentContentPercent());

                        // initServices is repeated each pass to restore the download singletons if
                        // they were replaced while polling.
                        initServices();
                        // Progress is drawn against a maximum of 100. A current percent of 42
                        // fills the bar to 42 of 100, and the text reads "42%" followed by the
                        // viewer's status.
                        currentBuilder.setProgress(100, viewer.getCurrentIssue().getCurrentContentPercent(), false);
                        currentBuilder.setContentTitle("File Download : " + viewer.getCurrentIssue().getDisplayTitleReader());
                        currentBuilder.setContentText( viewer.getCurrentIssue().getCurrentContentPercent() + "%" + viewer.getStatus().toString() );
                        notificationManager.notify(1, currentBuilder.build());
                        // An interrupt is only logged, and the loop goes on to its next check.
                        try {
                            Thread.sleep(AppConfig.RequestFlags.POLL_INTERVAL );
                        } catch (InterruptedException e) {
                            LogUtils.debugLog(tag, "sleep failure");
                        }
                    }
                    // Reached whichever loop condition fails first. The ongoing flag and the bar
                    // are cleared and the done icon is set.
                    currentBuilder.setContentText("Download complete").setOngoing(false).setProgress(0,0,false).setSmallIcon(AppResources.DrawableRes.ic_download_done);
                    notificationManager.notify(1, currentBuilder.build());
                }
            };

            new Thread(downloadProgressUpdater).start();
        }
        else {

            // When a downloader exists without an active viewer, only the cached progress builder
            // is changed. No notification is posted here.
            if(DownloadService.getInstance() != null && DownloadService.getInstance().getDownloader() != null && DownloadService.getInstance().getDownloader().getActiveViewer() == null) {
                final NotificationCompat.Builder currentBuilder = getNotificationBuilder(NotificationType.DOWNLOADER_PROGRESS_UPDATE);
                currentBuilder.setContentText("getActiveViewer == null").setOngoing(false).setProgress(0,0,false).setSmallIcon(AppResources.DrawableRes.ic_download_done);
            }
        }
    }

    /**
     * Returns the cached builder for the type, creating and caching it on first use. Because the
     * cache is static, settings from earlier calls, such as ongoing, progress and text, carry over
     * to later ones.
     */
    private NotificationCompat.Builder getNotificationBuilder(NotificationType type) {
        if(!notificationBuilders.containsKey(type.getName()) || notificationBuilders.get(type.getName()) == null) {
            if(type == NotificationType.AUTO_DOWNLOAD_NOTICE) {
                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(AutoDownloadService.this)
                        .setSmallIcon(AppResources.DrawableRes.abc_ic_ab_back_mtrl_am_alpha)
                        .setContentTitle("Melnevex New Issues Update")
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                notificationBuilders.put(type.getName(), notiBuilder);
                return notiBuilder;
            }
            else if(type == NotificationType.DOWNLOADER_PROGRESS_UPDATE) {
                final NotificationCompat.Builder currentBuilder = new NotificationCompat.Builder(AutoDownloadService.this)
                        .setSmallIcon(AppResources.DrawableRes.ic_download);
                notificationBuilders.put(type.getName(), currentBuilder);
                return currentBuilder;
            }
            else return new NotificationCompat.Builder(AutoDownloadService.this);
        }
        else {
            return notificationBuilders.get(type.getName());
        }
    }

    /**
     * Both branches target this service with OPERATE_AUTO_DOWNLOAD, using the type's id as request
     * code. The result is always posted under AUTO_DOWNLOAD_NOTICE's id, so a new notice replaces
     * the previous one.
     */
    private void showNotification(String content, NotificationType notiType) {
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final Intent intent = new Intent(this, AutoDownloadService.class);
        intent.putExtra(ServiceAction.OPERATE_AUTO_DOWNLOAD.getKey(), true);
        PendingIntent contentIntent;

        final NotificationCompat.Builder currentBuilder;
        if(notiType == NotificationType.AUTO_DOWNLOAD_NOTICE) {
            // touching the notification starts the auto download; under its own request code, as
            // code 0 is the check alarm's, whose intent a matching request would hand back
            contentIntent = PendingIntent.getService(this, notiType.getId(), intent, 2);
            currentBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(AppResources.DrawableRes.ic_notification)
                    .setContentTitle("Melnevex New Issues Update")
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }
        else {
            // Other types reuse the cached AUTO_DOWNLOAD_NOTICE builder, so the text and intent
            // set below stay on that shared builder.
            currentBuilder = getNotificationBuilder(NotificationType.AUTO_DOWNLOAD_NOTICE);
            contentIntent = PendingIntent.getService(this, notiType.getId(), intent, 0);
        }

        currentBuilder
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        mNotificationManager.notify(NotificationType.AUTO_DOWNLOAD_NOTICE.getId(), currentBuilder.build());
    }



    @Override
    public void onStart(Intent intent, int startId) {
        LogUtils.debugLog("SampleAlarmService", "onStart");
        super.onStart(intent, startId);
        if(!spiceManager.isStarted()){
            spiceManager.start(AutoDownloadService.this);
        }
    }


    @Override
    public void onDestroy() {
        LogUtils.debugLog("SampleAlarmService", "onDestroy");
        super.onDestroy();
        // shouldStop is called only when the manager is running, whether it was started in onStart
        // or in checkForUpdates.
        if(spiceManager.isStarted()){
            spiceManager.shouldStop();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service supports only being started, not bound.
        return null;
    }

    /**
     * notificationId serves as both the notify id and the PendingIntent request code in
     * showNotification. channelLabel is the key into notificationBuilders.
     */
    public enum NotificationType {
        AUTO_DOWNLOAD_NOTICE(10000, "AutoDownloadNotice"),
        DOWNLOADER_PROGRESS_UPDATE(10001, "DownloaderProgressUpdate");

        private int notificationId;
        private String channelLabel;

        NotificationType(int notificationId, String channelLabel) {
            this.notificationId = notificationId;
            this.channelLabel = channelLabel;
        }

        public String getName() {
            return this.channelLabel;
        }

        public int getId() {
            return this.notificationId;
        }
    }

    /**
     * Each key is an intent extra name. AutoDownloadHelper sets one of them to true, and
     * onStartCommand reads them back in its own order.
     */
    public enum ServiceAction {
        OPERATE_AUTO_DOWNLOAD("OperateAutoDownload"),
        DOWNLOADER_PROGRESS_UPDATE("DownloaderProgressUpdate"),
        CREATE_SERVICE_INSTANCE("CreateServiceInstance"),
        DO_AUTODOWNLOAD_CHECKER("DoAutodownloadChecker");

        private String actionKey;

        ServiceAction(String actionKey) {
            this.actionKey = actionKey;
        }

        public String getKey() {
            return this.actionKey;
        }
    }

    /**
     * The data provider installed by initServices. Each method returns an empty string or does
     * nothing, so callbacks made while it is installed have no visible effect.
     */
    private TabCallback listener = new TabCallback() {
        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getSubtitle() {
            return "";
        }

        @Override
        public void showMessage(String message) {

        }

        @Override
        public void setTitle(String title) {

        }

        @Override
        public void setTitleAndSubtitle(String menuName, String subtitle) {

        }

        @Override
        public void setLoading(boolean loading) {

        }

        @Override
        public void onDialogResult(boolean canceled, boolean odd) {

        }

        @Override
        public void onBack() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void openAudioBook(int playState, String currentIssueCode, String otherIssueCode, ObAudioBookInfo playingPage) {

        }

        @Override
        public void setSubtitle(String text) {

        }

        @Override
        public void setToolbarState(boolean backButtonEnabled, boolean refreshButtonEnabled) {

        }

        @Override
        public void showLogin(boolean fromMenu) {

        }

        @Override
        public String getAppMode() {
            return "";
        }

        @Override
        public void showMessage(String title, String message) {

        }

        @Override
        public void showAlert(String message, String buttonText) {

        }

        @Override
        public void openSection(String section, String page) {

        }

        @Override
        public void onUnauthorized() {

        }

        @Override
        public void refresh(boolean fromLocal, boolean showShelf) {

        }
    };
}
