/*
 * Keeps the local library in step with the server and feeds the auto-download service.
 * scheduleOrStart and startServiceInstance build intents that carry one ServiceAction key set to
 * true. For the update check they arm a repeating alarm; for other actions they start the service
 * directly. syncLibraryFromServer fetches the user's whole library and passes the response to
 * saveLibraryResponse, which writes it to the database on a background executor through the shared
 * requestLoader after cancelling the previous one. getGroupedLibrary reads the stored library back
 * and keeps only groups in which every item may be downloaded automatically.
 */
package melnevex.libv3.autodownload;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.async.task.TaskLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import melnevex.lib.ookbeeme.service.SessionManager;
import account.library.LibraryItem;
import account.library.LibraryRequest;
import account.library.LibraryResponse;
import melnevex.lib.CommonUtil;
import android.preference.PreferenceManager;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.storage.AppPrefs;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.screens.AppStateHolder;

public class AutoDownloadHelper {
    /**
     * Shared by all calls: saveLibraryResponse cancels the current loader before replacing it, so
     * an older save is cancelled when a newer response arrives.
     */
    private static TaskLoader requestLoader = new TaskLoader();

    /**
     * Schedules the repeating update check, or starts the service for the other actions.
     * @param c
     * @param actionType
     */
    public static void scheduleOrStart(Context c, AutoDownloadService.ServiceAction actionType) {
        // The action travels as a boolean extra under its key. AutoDownloadService.onStartCommand
        // tests the keys in a fixed order and acts on the first one that is true.
        final Intent startServiceIntent = new Intent(c, AutoDownloadService.class);
        startServiceIntent.putExtra(actionType.getKey(), true);

        // The checker is not started here but by the alarm. The first run is due at once (the
        // trigger is the current elapsedRealtime), and later runs repeat at the AppPrefs interval,
        // waking the device. Request code 0 with FLAG_UPDATE_CURRENT means a second call updates
        // the existing PendingIntent rather than adding another. CREATE_SERVICE_INSTANCE matches
        // no branch here and does nothing.
        if (actionType == AutoDownloadService.ServiceAction.DO_AUTODOWNLOAD_CHECKER) {
            PendingIntent pending = PendingIntent.getService(c, 0, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            //Use AlarmManager to provide access to the system alarm services.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP
                    , SystemClock.elapsedRealtime()
                    , AppPrefs.getIssueCheckIntervalMillis(c)
                    , pending);
        }
        else if (actionType == AutoDownloadService.ServiceAction.DOWNLOADER_PROGRESS_UPDATE) {
            c.startService(startServiceIntent);
        }
        else if (actionType == AutoDownloadService.ServiceAction.OPERATE_AUTO_DOWNLOAD) {
            c.startService(startServiceIntent);
        }

    }

    /**
     * Starts the service with CREATE_SERVICE_INSTANCE, so onStartCommand runs initServices and
     * binds the download singletons to the service. Like every action, it is ignored unless the
     * network is up, the user is logged in and the check interval is positive.
     */
    public static void startServiceInstance(Context c) {
        final Intent startServiceIntent = new Intent(c, AutoDownloadService.class);
        startServiceIntent.putExtra(AutoDownloadService.ServiceAction.CREATE_SERVICE_INSTANCE.getKey(), true);
        c.startService(startServiceIntent);
    }

    // fetches the user's library from the server and saves it to the database
    public static void syncLibraryFromServer(Context c, final TaskLoader.Callback<Boolean> callback) {
        // A finishing Activity or a null context is replaced by FragmentTabs.currentActivity, so
        // the request service and the later save get a live context. A non-Activity context, such
        // as the service itself, is used as is.
        if(c instanceof Activity) {
            if(((Activity)c).isFinishing()) c = FragmentTabs.currentActivity;
        }
        else if(c == null) {
            c = FragmentTabs.currentActivity;
        }
        final Context syncContext = c;
        ApiRequestService requestService = LibraryManager.getDefault().getApiSession().getRequestService();
        // The shared API request service is started lazily, with the chosen context, before the
        // request is executed.
        if(!requestService.isStarted()) {
            requestService.start(c);
        }
        // The user id is read from the current session's token, so a logged-in session is a
        // precondition. The library is then requested for that user with the "all" argument.
        final String userId = String.valueOf(SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        requestService.execute(
                LibraryRequest.create().forUser(userId, "all")
                , new RequestListener<LibraryResponse>() {
                    @Override
                    public void onRequestSuccess(LibraryResponse libraryResponse) {
                        handleResponse(libraryResponse);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // On failure a non-null callback gets false directly. On success the same
                        // callback, which may still be null, is handed to saveLibraryResponse.
                        if (callback != null)
                            callback.onResult(false);
                    }

                    public void handleResponse(LibraryResponse response) {
                        requestLoader.cancel();
                        AutoDownloadHelper.saveLibraryResponse(response, syncContext, callback);
                    }
                }
        );
    }

    /**
     * Collects the distinct group names of the stored library in order of first appearance. It
     * skips items that cannot have a group, and it skips book, audio and writer-book items unless
     * they carry a series name. Example: two magazine issues in group A and a book in series B
     * give [A, B]. Group B is then dropped by buildGroupedIssueMap because it contains a book.
     */
    public static Map<String, Map<String, IssueInfo>> getGroupedLibrary(Context c) {
        List<UserLibraryInfo> appendList = new ArrayList<>();
        appendList.addAll(AutoDownloadHelper.getUserLibraryInfos(c, false));
        List<String> groupNames = new ArrayList<>();
        for(UserLibraryInfo info : appendList) {
            if(info.canHaveGroup()) {
                if((!info.isBookType() && !info.isAudioType() && !info.isWriterBookType()) || info.haveBookSeriesName()) {
                    if(!groupNames.contains(info.getGroupName())) groupNames.add(info.getGroupName());
                }
            }
        }

        // info.getGroupName => issueCode => IssueInfo
        return buildGroupedIssueMap(c, groupNames);
    }

    /**
     * Loads the named groups from the database, honouring the parental-control setting, and maps
     * group name to issue code to IssueInfo. A group is discarded as soon as any member is a book,
     * audio, EPUB or writer book, even if earlier members were already put in its issueMap.
     * Duplicate issue codes within a group keep the last entry.
     */
    private static Map<String, Map<String, IssueInfo>> buildGroupedIssueMap(Context c, List<String> groupNames) {
        Map<String, UserLibraryGroupItemInfo> groupedLib = new HashMap<>();
        groupedLib.putAll(OrmUserLibraryDatabaseManager.getInstance(c, ServiceManager.getInstance().getStatus().getUserId()).getGroupUserLibraryInfos(groupNames, ParentalControlPrefs.isParentalControlEnabled(c), false));
        Map<String, IssueInfo> issueMap;
        // clear items that can't auto download from groupedLibraryItem
        Map<String, Map<String, IssueInfo>> filteredLibraryItems = new HashMap<>();
        UserLibraryInfo info;
        boolean isFavorite;
        for(UserLibraryGroupItemInfo groupItemInfo : groupedLib.values()) {
            isFavorite = false;
            issueMap = new HashMap<>();
            for(UserLibraryInfo userLibraryInfo : groupItemInfo.getUserLibraryInfos()) {
                info = userLibraryInfo;
                // when have one item that can't auto download. stop this group.
                if(info.isBookType() || info.isAudioType() || info.isEpubFormat() || info.isWriterBookType()) {
                    isFavorite = true;
                    break;
                }
                else {
                    issueMap.put(info.getIssueCode(), info);
                }
            }
            if(!isFavorite) {
                filteredLibraryItems.put(groupItemInfo.getGroupName(), issueMap);
            }
        }

        return filteredLibraryItems;
    }

    /**
     * forGetAll and the parental-control flag go straight into the query, scoped to the user id
     * from ServiceManager status.
     */
    public static List<UserLibraryInfo> getUserLibraryInfos(Context c, boolean forGetAll) {
        OrmUserLibraryDatabaseManager dbMgr = OrmUserLibraryDatabaseManager.getInstance(c, ServiceManager.getInstance().getStatus().getUserId());
        return dbMgr.getAllUserLibraryInfoItems(forGetAll, ParentalControlPrefs.isParentalControlEnabled(c));
    }

    /**
     * Marks the new library entry as a sample and saves it under the current user. It then signals
     * the app's data provider with onDialogResult(true, false).
     */
    public static void addSampleIssue(Context c, MagazineIssueInfo issueInfo){
        UserLibraryInfo newSampleInfo = new UserLibraryInfo(issueInfo, true);
        newSampleInfo.setSample(true);
        newSampleInfo.saveToDatabase(c, ServiceManager.getInstance().getStatus().getUserId());
        AppStateHolder.getInstance().getDataProvider().onDialogResult(true, false);
    }

    /**
     * Removes the stored read flags of the given item codes and updates their read state in the database.
     *
     * @param userItems current user's item codes from server
     * @param context context to save data
     */
    private static void clearReadFlags(List<String> userItems, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> allKeys = prefs.getAll();
        // With no preferences stored at all, no read flag can exist, so the database is never
        // opened.
        if (allKeys.size() == 0) {
            return;
        }
        OrmUserLibraryDatabaseManager dbMgr = OrmUserLibraryDatabaseManager.getInstance(context, ServiceManager.getInstance().getStatus().getUserId());
        for (String item : userItems) {
            // read flag don't have this item code, just skip.
            if (!prefs.contains(item)) {
                continue;
            }
            // removing from sharedPreference and editing read flag in database.
            prefs.edit().remove(item).apply();
            dbMgr.updateReadedUserLibraryInfo(item, CommonUtil.getNowDate());
        }
    }


    /**
     * Saves the server library on a single background thread and reports true to the callback when
     * the task finishes.
     */
    public static void saveLibraryResponse(final LibraryResponse response, final Context c, TaskLoader.Callback<Boolean> callback) {
        // Cancels any save still pending from an earlier response before building this one.
        requestLoader.cancel();
        // A null callback becomes a no-op, so the builder always receives one.
        if (callback == null) {
            callback = new TaskLoader.Callback<Boolean>() {
                @Override
                public void onComplete(Boolean isSuccess) {
                }
            };
        }
        requestLoader = new TaskLoader.Builder<Boolean>()
                .setTask(new TaskLoader.Task<Boolean>() {
                    List<UserLibraryInfo> infos = new ArrayList<>();
                    @Override
                    public Boolean execute() {
                        OrmUserLibraryDatabaseManager dbMgr = OrmUserLibraryDatabaseManager.getInstance(c, ServiceManager.getInstance().getStatus().getUserId());
                        List<LibraryItem> items = response.getData().getItems();
                        // An empty server library wipes the user's whole database and returns
                        // before any read flags are touched.
                        if(items.size() == 0) {
                            dbMgr.deleteAllDatabase();
                            return true;
                        }
                        List<String> codeList = new ArrayList();
                        for (LibraryItem item : items){
                            UserLibraryInfo info = new UserLibraryInfo(item);
                            // Audio items take their recent-read date from the stored or newly
                            // created audio user data, which is saved back. If no data can be
                            // found or created, the item is left out of both infos and codeList,
                            // and so out of the database update.
                            if (info.getItemType().equalsIgnoreCase("Audio")) {
                                ObAudioUserData audioUserData = ObAudioUserData.findOrCreate(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), info.toAudioRetrieveLibraryInfo(), c);
                                if (audioUserData == null) {
                                    continue;
                                }
                                info.setRecentReadDate(audioUserData.getRecentReadDate());
                                audioUserData.save(c);
                            }
                            else if (info.getItemType().equalsIgnoreCase("WriterBook")) {
                                // Writer books have their existing row deleted first. The fresh
                                // info is still added to the bulk update below.
                                info.deleteFromDatabase(c, ServiceManager.getInstance().getStatus().getUserId());
                            }
                            infos.add(info);
                            codeList.add(item.getCode());
                        }

                        // codeList holds exactly the codes of the infos passed here, so the
                        // database update and the read-flag clearing see the same set.
                        dbMgr.updateUserLibraryInfosFromServer(infos, codeList);
                        clearReadFlags(codeList, c);
                        return true;
                    }
                })
                .setCallback(callback)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();

        requestLoader.execute();
    }
}
