/*
 * Keeps one shared manager per database name and uses an ORMLite helper to read and write two
 * tables: the user's library items, keyed by issue code, and the shelf-matching rows that record
 * custom shelves and the books on them. Server sync comes in through
 * updateUserLibraryInfosFromServer and updateMatchingLibraryInfosFromServer. Local edits are
 * stored with flags or statuses, such as mustUpdateToServer, isRemove, MustAddToServer and
 * MustDeleteToServer, which the getUnsync and getAllUnsync queries later collect for upload.
 * Download-queue state lives in columns of the library table, so clearing or saving the queue is a
 * bulk column update, not a separate table. Every SQLException is printed and swallowed, so
 * callers see null, an empty list or false instead of an exception.
 */
package melnevex.lib.data.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.CommonUtil;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ui.content.RestoreCallback;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.storage.StorageManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioBookInfoAdapter;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemUserLibraryInfo;

public class OrmUserLibraryDatabaseManager {
    /**
     * Static, so every instance shares it. Each getInstance call, init call and constructor
     * overwrites it, and it is later used for audio data deletion and for matching-row writes.
     */
    private static Context mContext;
    /**
     * Holds the name of the database the current instance opened. getInstance compares the
     * requested name against it to decide whether a new helper must be built.
     */
    private static String DATABASE_NAME = "d";
    private OrmDatabaseHelper helper;
    /**
     * Holds the single shared manager. It is replaced, not closed, whenever getInstance is asked
     * for a different database name.
     */
    private static OrmUserLibraryDatabaseManager instance = null;
    private static String COLUMN_ISSUECODE = "issueCode";

    /**
     * Only builds an instance when none exists, and it uses whatever DATABASE_NAME currently
     * holds. An existing instance for another name is left in place, although mContext is still
     * overwritten.
     */
    public void init(Context context) {
        OrmUserLibraryDatabaseManager.mContext = context;
        if (instance == null) {
            instance = new OrmUserLibraryDatabaseManager(context);
        }
    }

    /**
     * Rebuilds the manager whenever the name differs from the stored one. For example, with the
     * stored name "d", a call with "u1" opens a new helper on "u1", and a second call with "u1"
     * returns that same instance. A null context falls back to StorageManager.appContext.
     */
    public static OrmUserLibraryDatabaseManager getInstance(Context context, String name) {

        OrmUserLibraryDatabaseManager.mContext = context;
        boolean changeUserEnviroment = !DATABASE_NAME.equals(name);
        if (instance == null || changeUserEnviroment) {
            Context tmpContext = context == null ? StorageManager.appContext : context;
            DATABASE_NAME = name;
            instance = new OrmUserLibraryDatabaseManager(tmpContext);
        }

        return instance;
    }

    private OrmUserLibraryDatabaseManager() {
        throw new AssertionError();
    }

    /**
     * The helper is bound to DATABASE_NAME as it is at construction time, so getInstance must set
     * the name before calling this.
     */
    private OrmUserLibraryDatabaseManager(Context context) {

        mContext = context;
        helper = new OrmDatabaseHelper(mContext, DATABASE_NAME);
    }

    public OrmDatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Only changes the stored name and does not rebuild the helper. After setName(x), a call to
     * getInstance(context, x) sees matching names and keeps the current helper.
     */
    public void setName(String name) {
        DATABASE_NAME = name;
    }

    public String getname() {
        return DATABASE_NAME;
    }

    // region UserLibraryInfo

    public void updateUserLibraryInfosFromServer(List<UserLibraryInfo> serverItems, List<String> expiredIssueCodes) {

        // A null or empty server list returns before the expiry pass, so no local rows are deleted
        // in that case either.
        if (serverItems == null || serverItems.size() == 0)
            return;

        // Iterates a copy of the list, but the items in it are the caller's own objects, and their
        // revision and read-date fields are changed in place before they are saved.
        List<UserLibraryInfo> serverItemsClone = new ArrayList<UserLibraryInfo>(serverItems);
        for (UserLibraryInfo userLibraryInfo : serverItemsClone) {
            try {

                UserLibraryInfo localItem = getHelper().getUserLibraryInfoDao().queryForId(userLibraryInfo.getIssueCode());
                if (localItem == null) {
                    // For a new row, if either revision carries the -404 marker, the old revision
                    // is set to the current one before the row is inserted.
                    if (userLibraryInfo.getContentRevision() == -404 || userLibraryInfo.getOldContentRevision() == -404) {
                        userLibraryInfo.setOldContentRevision(userLibraryInfo.getContentRevision());
                    }
                    getHelper().getUserLibraryInfoDao().create(userLibraryInfo);
                } else {

                    // If the local row has the -404 marker in either revision field, the server's
                    // current revision becomes the old revision. Otherwise the locally kept old
                    // revision survives the overwrite.
                    if ((localItem.getContentRevision() == -404 || localItem.getOldContentRevision() == -404)) {
                        userLibraryInfo.setOldContentRevision(userLibraryInfo.getContentRevision());
                    } else {
                        userLibraryInfo.setOldContentRevision(localItem.getOldContentRevision());
                    }

                    // Keeps the local read date unless it is null or the fixed placeholder date
                    // that the queries treat as never read. This stops a server row from wiping
                    // reading history.
                    if (localItem.getRecentReadDate() != null && !localItem.getRecentReadDate().equals("2010-03-01T00:00:00Z")) {
                        userLibraryInfo.setRecentReadDate(localItem.getRecentReadDate());
                    }
                    // update writes the whole server object over the row, so any local field not
                    // copied over above is replaced by the server's value.
                    getHelper().getUserLibraryInfoDao().update(userLibraryInfo);
                }

            } catch (SQLException e1) {
                // A failure on one item is printed, and the loop moves on to the next item.
                e1.printStackTrace();
            }
        }

        // This list must be non-null, because compareDifferentData reads its size.
        List<String> serverExpiredIssueCodes = expiredIssueCodes;
        // Returns the local issue codes that are not in the given list, and those rows are then
        // deleted. So the list acts as the set of codes to keep.
        List<String> expiredIssueCodeInDatabase = compareDifferentData(serverExpiredIssueCodes);
        if (expiredIssueCodeInDatabase.size() > 0) {
            List usageItems = new ArrayList<>();

            for (String issueCode : expiredIssueCodeInDatabase) {
                try {
                    UserLibraryInfo item = getHelper().getUserLibraryInfoDao().queryForId(issueCode);
                    // Sample rows are never deleted here, even when their code is absent from the
                    // server list.
                    if (item != null && !item.isSample()) {

                        if (item.isAudioType()) {
                            // Audio items also drop their per-user audio record, looked up by the
                            // session user's id and the item's audio book id. The session must
                            // therefore hold a logged-in user.
                            ObAudioUserData data = ObAudioUserData.find(SessionManager.getInstance().getSession().getUser().getToken().getUserId(), item.getAudioBookID(), mContext);
                            usageItems.add(new UsageItemAudioBookInfoAdapter(data));
                            data.delete(mContext);
                        } else {
                            usageItems.add(new UsageItemUserLibraryInfo(item));
                        }

                        // The row is deleted only after the item has been queued for storage
                        // deletion. If an SQLException occurs first, the row stays and its files
                        // are not queued.
                        getHelper().getUserLibraryInfoDao().deleteById(issueCode);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // Removes the stored content for every collected item in one batch. This runs whenever
            // at least one code was found, even if every match was a sample and the list is empty.
            StorageManager.deleteTargets(usageItems, true);
        }
    }

    /**
     * Returns an empty list unless the local table has more codes than the server list. For
     * example, local [A,B,C] and server [A] give 3 > 1, so [B,C] is returned. Local [A,B] and
     * server [A,B,C] give 2 > 3 as false, so the result is empty and nothing is deleted.
     */
    private List<String> compareDifferentData(List<String> serverExpiredItems) {

        List<String> parentIssueCodes = new ArrayList<String>();
        List<String> differentIssueCodes = new ArrayList<String>();

        parentIssueCodes.addAll(getAllUserLibraryIssueCodes());

        if (parentIssueCodes.size() > serverExpiredItems.size()) {
            parentIssueCodes.removeAll(serverExpiredItems);
            differentIssueCodes.addAll(parentIssueCodes);
        }

        return differentIssueCodes;
    }

    /**
     * Looks up by the server-side numeric id rather than the issue-code key. It returns the first
     * match, or null when there is none or when the query fails.
     */
    public UserLibraryInfo getUserLibraryInfo(int idFromServer) {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<UserLibraryInfo>();

        try {
            userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
                    .where().eq("idFromServer", idFromServer).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (userLibraryInfoList.size() > 0) {
            return userLibraryInfoList.get(0);
        }

        return null;
    }

    /**
     * issueCode is the table's id, so this returns the same row as getUserLibraryInfoByIssueCode,
     * built through a query instead of queryForId.
     */
    public UserLibraryInfo getUserLibraryInfo(String issueCode) {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<UserLibraryInfo>();

        try {
            userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
                    .where().eq(COLUMN_ISSUECODE, issueCode).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (userLibraryInfoList.size() > 0) {
            return userLibraryInfoList.get(0);
        }

        return null;
    }

    /**
     * Returns true even when no row has this issue code, because the update's row count is not
     * checked. It returns false only if an exception is thrown.
     */
    public boolean updateReadedUserLibraryInfo(String issueCode, String readDate) {
        try {


            UpdateBuilder<UserLibraryInfo, String> updateBuilder = getHelper().getUserLibraryInfoDao().updateBuilder();
            updateBuilder.where().eq("issueCode", issueCode);
            updateBuilder.updateColumnValue("recentReadDate", readDate);
            updateBuilder.update();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches rows whose isRemove equals the flag. Passing true returns only a removed row, and
     * passing false returns only an active one.
     */
    public UserLibraryInfo getUserLibraryInfo(String issueCode, boolean includeRemove) {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<UserLibraryInfo>();

        try {
            userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
                    .where().eq("issueCode", issueCode).and().eq("isRemove", includeRemove).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (userLibraryInfoList.size() > 0) {
            return userLibraryInfoList.get(0);
        }

        return null;
    }

    /**
     * Filters on issue type, an isRemove value equal to the flag, and a non-null magazineCode.
     */
    public List<UserLibraryInfo> getUserLibraryInfoItems(boolean includeRemove, int magazineIssueType) {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<UserLibraryInfo>();

        try {
            userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
                    .where().eq("magazineIssueType", magazineIssueType).and().eq("isRemove", includeRemove).and().isNotNull("magazineCode").query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryInfoList;
    }

    /**
     * Newest issueDate first, active rows only, and the read date must differ from the
     * placeholder. When the flag is true, rows marked mature are also dropped.
     */
    public List<UserLibraryInfo> getReadedUserLibraryInfoItems(boolean includeMatureContent) {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<UserLibraryInfo>();

        try {
            if (includeMatureContent)
                userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().orderBy("issueDate", false)
                        .where().eq("isRemove", false).and().not().eq("recentReadDate", "2010-03-01T00:00:00Z").and().not().eq("isMatureContent", true).query());
            else
                userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().orderBy("issueDate", false)
                        .where().eq("isRemove", false).and().not().eq("recentReadDate", "2010-03-01T00:00:00Z").query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryInfoList;
    }

    /**
     * Newest issueDate first, with isRemove equal to the first flag. When the second flag is true,
     * rows marked mature are excluded.
     */
    public List<UserLibraryInfo> getAllUserLibraryInfoItems(boolean includeRemove, boolean includeMatureContent) {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<UserLibraryInfo>();
        try {

            if (includeMatureContent)
                userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().orderBy("issueDate", false).where()
                        .eq("isRemove", includeRemove).and().not().eq("isMatureContent", true).query());
            else
                userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().orderBy("issueDate", false).where()
                        .eq("isRemove", includeRemove).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryInfoList;
    }

    public List<String> getAllUserLibraryIssueCodes() {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<UserLibraryInfo>();
        List<String> issueCodes = new ArrayList<String>();
        try {
            // Only the issueCode column is selected, so the loaded objects carry nothing else, and
            // the codes come back in descending order.
            userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder().orderBy("issueCode", false)
                    .selectColumns("issueCode")
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (UserLibraryInfo userLibraryInfo : userLibraryInfoList) {
            issueCodes.add(userLibraryInfo.getIssueCode());
        }

        return issueCodes;
    }

    public List<UserLibraryInfo> getGroupUserLibraryInfos(String groupName, boolean includeMatureContent) {

        List<UserLibraryInfo> userLibraryInfos = new ArrayList<>();
        try {

            QueryBuilder<UserLibraryInfo, String> queryBuilder = getHelper().getUserLibraryInfoDao().queryBuilder();
            Where<UserLibraryInfo, String> where = queryBuilder.where();
            // ORMLite's three-argument and() joins the three clauses already built on this Where.
            // A row matches when it is active and its magazineCode or bookSeriesName equals the
            // group name, with the non-mature clause added when the flag is true.
            if (includeMatureContent)
                where.and(where.not().eq("isMatureContent", true), where.eq("isRemove", false),
                        where.or(where.eq("magazineCode", groupName), where.eq("bookSeriesName", groupName)));
            else
                where.and(where.eq("isRemove", false),
                        where.or(where.eq("magazineCode", groupName), where.eq("bookSeriesName", groupName)));

            userLibraryInfos.addAll(queryBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();

        }

        return userLibraryInfos;
    }

    /**
     * Runs one query per group name, and every name gets an entry, even when its query returns
     * nothing or fails, in which case the count is 0. Repeated names overwrite the same map key.
     */
    public HashMap<String, UserLibraryGroupItemInfo> getGroupUserLibraryInfos(List<String> groupNames, boolean includeMatureContent, boolean RecentReaded) {

        HashMap<String, UserLibraryGroupItemInfo> groupLibraryInfos = new HashMap<String, UserLibraryGroupItemInfo>();
        Dao<UserLibraryInfo, String> userLibraryInfoDao = getHelper().getUserLibraryInfoDao();
        for (String groupName : groupNames) {
            List<UserLibraryInfo> userLibraryInfos = new ArrayList<UserLibraryInfo>();
            try {

                QueryBuilder<UserLibraryInfo, String> queryBuilder = userLibraryInfoDao.queryBuilder();
                Where<UserLibraryInfo, String> where = queryBuilder.where();
                where.and(where.eq("isRemove", false),
                        where.or(where.eq("magazineCode", groupName), where.eq("bookSeriesName", groupName)));
                if (includeMatureContent)
                    where.and().not().eq("isMatureContent", true);
                if (RecentReaded)
                    where.and().not().eq("recentReadDate", "2010-03-01T00:00:00Z");

                queryBuilder.setWhere(where);
                userLibraryInfos.addAll(queryBuilder.query());
            } catch (SQLException e) {
                e.printStackTrace();

            }

            UserLibraryGroupItemInfo groupItemInfo = new UserLibraryGroupItemInfo();
            groupItemInfo.setGroupName(groupName);
            groupItemInfo.setUserLibraryInfos(userLibraryInfos);
            groupItemInfo.setIssuesCount(userLibraryInfos.size());

            groupLibraryInfos.put(groupName, groupItemInfo);
        }

        return groupLibraryInfos;
    }

    /**
     * Does not check isRemove, so a removed row still counts as available. A query failure returns
     * false.
     */
    public boolean isAvailableOnLibrary(String issueCode, boolean isSample) {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<UserLibraryInfo>();

        try {
            userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
                    .where().eq("issueCode", issueCode).and()
                    .eq("isSample", isSample).query());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return userLibraryInfoList.size() > 0;
    }

    /**
     * Clears only non-sample rows of the library table. Sample rows and the shelf-matching table
     * are left intact.
     */
    public void deleteAllDatabase() {

        try {
            Dao<UserLibraryInfo, String> dao = getHelper().getUserLibraryInfoDao();
            dao.delete(dao.queryBuilder().where().eq("isSample", false).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public UserLibraryInfo getUserLibraryInfoByIssueCode(String issueCode) {
        UserLibraryInfo userLibraryInfo = null;

        try {
            // The DAO is keyed by issue code, so this is a direct primary-key lookup. It returns
            // null when the code is missing or the lookup fails.
            userLibraryInfo = getHelper().getUserLibraryInfoDao().queryForId(issueCode);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryInfo;
    }

    /**
     * Collects every row flagged for upload, regardless of sample status or issue type.
     */
    public List<UserLibraryInfo> getAllUnsyncUserLibraryInfos() {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<>();

        try {
            userLibraryInfoList.addAll(getHelper().getUserLibraryInfoDao()
                    .queryBuilder().where().eq("mustUpdateToServer", true).query());


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryInfoList;
    }

    /**
     * Narrows the upload set to non-sample rows of one issue type.
     */
    public List<UserLibraryInfo> getUnsyncUserLibraryInfos(int magazineIssueType) {

        List<UserLibraryInfo> userLibraryInfos = new ArrayList<>();

        try {

            userLibraryInfos.addAll(getHelper().getUserLibraryInfoDao()
                    .queryBuilder()
                    .where().eq("mustUpdateToServer", true).and().eq("isSample", false)
                    .and()
                    .eq("magazineIssueType", magazineIssueType)
                    .query());


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryInfos;
    }

    /**
     * If an active row already exists, onCancelled fires and nothing is written. Otherwise removed
     * rows for the code are reactivated and flagged for upload with a fresh timestamp, and
     * onRestored fires. onRestored fires even when no removed row matched, and on an SQLException
     * neither callback runs.
     */
    public void restoreIfRemove(String issueCode, RestoreCallback callback) {
        Dao<UserLibraryInfo, String> userLibraryInfoDao = getHelper().getUserLibraryInfoDao();
        try {

            List<UserLibraryInfo> availableLibraryInfo = userLibraryInfoDao.queryBuilder()
                    .where().eq("issueCode", issueCode).and().eq("isRemove", false).query();
            if (availableLibraryInfo.size() > 0) {
                callback.onCancelled();
                return;
            }

            UpdateBuilder<UserLibraryInfo, String> updateBuilder = userLibraryInfoDao.updateBuilder();
            updateBuilder.where().eq("issueCode", issueCode).and().eq("isRemove", true);
            updateBuilder.updateColumnValue("isRemove", false);
            updateBuilder.updateColumnValue("mustUpdateToServer", true);
            updateBuilder.updateColumnValue("timeStamp", CommonUtil.currentTimeStamp());
            updateBuilder.update();
            callback.onRestored();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    // endregion UserLibraryInfo

    // region Download queue region

    public void clearAllDownloadQueue() {

        // The update below has no where clause, so it resets the queue columns on every library
        // row. After it runs, getCacheDownloadQueue returns an empty list.
        Dao<UserLibraryInfo, String> userLibraryInfoDao = getHelper().getUserLibraryInfoDao();
        try {

            UpdateBuilder<UserLibraryInfo, String> updateBuilder = userLibraryInfoDao.updateBuilder();
            // Progress 0, status None and the placeholder date together form the empty queue state
            // that getCacheDownloadQueue filters out.
            updateBuilder.updateColumnValue("downloadQueueProgress", 0);
            updateBuilder.updateColumnValue("downloadQueueStatus", DownloadQueueStatus.None.getValue());
            updateBuilder.updateColumnValue("downloadQueueTimeStamp", "2010-03-01T00:00:00Z");
            updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list must be non-null. Only rows that already exist are updated, so an issue code with
     * no library row changes nothing.
     */
    public void saveListCacheDownloadQueue(List<BaseContentLoader> contentLoaders, DownloadQueueStatus downloadQueueStatus) {

        if (contentLoaders.size() == 0)
            return;

        Dao<UserLibraryInfo, String> userLibraryInfoDao = getHelper().getUserLibraryInfoDao();
        for (int index = 0; index < contentLoaders.size(); index++) {

            BaseContentLoader contentLoader = contentLoaders.get(index);
            Issue issue = contentLoader.getIssue();
            // Loaders without an issue or issue code are skipped, but they still use up their
            // index, which leaves a gap in the time offsets.
            if (issue == null || issue.getIssueCode() == null)
                continue;

            try {
                UpdateBuilder<UserLibraryInfo, String> updateBuilder = userLibraryInfoDao.updateBuilder();
                updateBuilder.where().eq("issueCode", issue.getIssueCode());
                updateBuilder.updateColumnValue("downloadQueueProgress", issue.getCurrentContentPercent());
                updateBuilder.updateColumnValue("downloadQueueStatus", downloadQueueStatus.getValue());
                // offset each entry by one second so the queue keeps its order
                long timeStampMilliseconds = index * 1000L;
                String timeStamp = CommonUtil.timeStampWithOffset(timeStampMilliseconds);
                updateBuilder.updateColumnValue("downloadQueueTimeStamp", timeStamp);
                updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns every row whose queue status is not None, oldest time first. Rows saved together
     * therefore come back in the order of the saved list.
     */
    public List<UserLibraryInfo> getCacheDownloadQueue() {
        List<UserLibraryInfo> downloadQueueList = new ArrayList<>();

        try {
            downloadQueueList.addAll(getHelper().getUserLibraryInfoDao()
                    .queryBuilder().orderBy("downloadQueueTimeStamp", true).where()
                    .not().eq("downloadQueueStatus", DownloadQueueStatus.None.getValue())
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return downloadQueueList;
    }

    // endregion Download queue region

    // region UserLibraryMatchingInfo

    public void updateMatchingLibraryInfosFromServer(List<UserMatchingLibraryInfo> serverMatchingInfos) {

        // A null list leaves the table untouched. A non-null list, even an empty one, first wipes
        // every matching row, so locally pending shelf edits are discarded as well.
        if (serverMatchingInfos != null) {

            List<UserMatchingLibraryInfo> serverItemsClone = new ArrayList<UserMatchingLibraryInfo>(serverMatchingInfos);
            try {

                // A deleteBuilder with no where clause deletes every row. If it fails, the server
                // items are still written on top of the remaining rows.
                getHelper().getUserLibraryMatchingInfoDao().deleteBuilder().delete();

            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            for (UserMatchingLibraryInfo item : serverItemsClone) {
                // Server rows are stored as Normal, meaning they are in sync and need no upload.
                item.setStatus(UserMatchingLibraryInfo.Status.Normal);
                item.createOrUpdateToDatabase(mContext, DATABASE_NAME);
            }
        }
    }

    public List<UserMatchingLibraryInfo> getUserLibraryMatchingInfos() {
        List<UserMatchingLibraryInfo> userLibraryMatchingInfoList = new ArrayList<UserMatchingLibraryInfo>();

        try {
            // Hides rows waiting to be deleted on the server and sorts the rest by shelf name.
            userLibraryMatchingInfoList.addAll(getHelper().getUserLibraryMatchingInfoDao()
                    .queryBuilder().orderBy("shelfName", true).where().not().eq("status", UserMatchingLibraryInfo.Status.MustDeleteToServer.getValue()).query());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryMatchingInfoList;
    }

    /**
     * Rows that were only pending add are deleted outright, since the server never had them. Every
     * other row on the shelf is marked MustDeleteToServer so the deletion is uploaded later.
     * Returns true unless the update throws.
     */
    public boolean deleteShelf(String shelfName) {

        UpdateBuilder<UserMatchingLibraryInfo, String> updateBuilder = getHelper().getUserLibraryMatchingInfoDao().updateBuilder();

        List<UserMatchingLibraryInfo> matchingLibraryInfoList = getMatchingLibraryInfos(shelfName, null);
        try {

            // getMatchingLibraryInfos returns null instead of an empty list, so this check is
            // required.
            if (matchingLibraryInfoList != null) {
                for (UserMatchingLibraryInfo info : matchingLibraryInfoList) {
                    if (info.getStatus() == UserMatchingLibraryInfo.Status.MustAddToServer) {
                        info.deleteFromDatabase(mContext, DATABASE_NAME);
                    }
                }
            }

            updateBuilder.where()
                    .eq("shelfName", shelfName)
                    .and().not().eq("status", UserMatchingLibraryInfo.Status.MustAddToServer.getValue());
            updateBuilder.updateColumnValue("status", UserMatchingLibraryInfo.Status.MustDeleteToServer.getValue());
            updateBuilder.updateColumnValue("timeStamp", CommonUtil.currentTimeStamp());
            updateBuilder.update();

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Refuses the built-in shelf names. It rewrites every row of the old shelf, the shelf row and
     * its book rows alike, and returns true even when the shelf has no rows.
     */
    public boolean renameShelf(String oldShelfName, String newShelfName) {
        if (isForbiddenShelfName(newShelfName))
            return false;

        List<UserMatchingLibraryInfo> matchingLibraryInfoList = new ArrayList<UserMatchingLibraryInfo>();

        newShelfName = newShelfName.trim();
        try {

            matchingLibraryInfoList.addAll(getHelper().getUserLibraryMatchingInfoDao().queryBuilder().where()
                    .eq("shelfName", oldShelfName).query());

        } catch (SQLException e) {

            e.printStackTrace();
            return false;
        }

        for (UserMatchingLibraryInfo info : matchingLibraryInfoList) {

            // Records the server-known name only once. After renaming "A" to "B" and then to "C",
            // oldShelfName stays "A", because the second pass finds it already set. Rows still
            // pending add never get an old name.
            if (info.getStatus() == UserMatchingLibraryInfo.Status.Normal && info.getOldShelfName() == null) {
                info.setOldShelfName(oldShelfName);
            }

            info.setShelfName(newShelfName);
            info.setTimeStamp(CommonUtil.currentTimeStamp());
            info.createOrUpdateToDatabase(mContext, DATABASE_NAME);
        }

        return true;
    }

    /**
     * Compares without regard to case, so "books" or "ALL" are rejected. A null name matches
     * nothing and returns false.
     */
    private boolean isForbiddenShelfName(String shelfName) {
        List<String> forbiddenShelfNameList = new ArrayList<>();
        forbiddenShelfNameList.add("Newspapers");
        forbiddenShelfNameList.add("Books");
        forbiddenShelfNameList.add("Magazines");
        forbiddenShelfNameList.add("Audios");
        forbiddenShelfNameList.add("All");

        for (String forbiddenShelfName : forbiddenShelfNameList) {
            if (forbiddenShelfName.equalsIgnoreCase(shelfName))
                return true;

        }

        return false;
    }

    public boolean addShelf(String shelfName) {

        if (isForbiddenShelfName(shelfName))
            return false;

        List<UserMatchingLibraryInfo> matchingLibraryInfoList = getMatchingLibraryInfos(shelfName, null);
        if (matchingLibraryInfoList != null) {
            for (UserMatchingLibraryInfo info : matchingLibraryInfoList) {
                if (info.getStatus() == UserMatchingLibraryInfo.Status.MustDeleteToServer) {
                    info.setStatus(UserMatchingLibraryInfo.Status.Normal);
                    info.setTimeStamp(CommonUtil.currentTimeStamp());
                }
            }
        }

        // A shelf itself is stored as a matching row whose item type and issue code are null, with
        // status MustAddToServer.
        UserMatchingLibraryInfo userMatchingLibraryInfo = new UserMatchingLibraryInfo(null, null, CommonUtil.currentTimeStamp(), UserMatchingLibraryInfo.Status.MustAddToServer, shelfName);

        return userMatchingLibraryInfo.createOrUpdateToDatabase(mContext, melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId());
    }

    /**
     * Handles only the first row found for this issue on the source shelf. Any entry already on
     * the target shelf is deleted first. A Normal row is marked for server deletion, and a new
     * pending-add row is created on the target. A row still pending add is simply moved. No rows,
     * or only rows pending deletion, give false.
     */
    public boolean moveCustomShelfBook(String issueCode, String itemType, String fromShelfName, String toShelfName) {

        List<UserMatchingLibraryInfo> matchingLibraryInfoList = new ArrayList<UserMatchingLibraryInfo>();
        try {

            matchingLibraryInfoList.addAll(getHelper().getUserLibraryMatchingInfoDao().queryBuilder().where().eq("shelfName", fromShelfName)
                    .and().eq("issueCode", issueCode).query());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (UserMatchingLibraryInfo info : matchingLibraryInfoList) {

            // Clearing the target entry first keeps the issue from appearing twice on the
            // destination shelf.
            UserMatchingLibraryInfo newItem = getMatchingLibraryInfo(issueCode, toShelfName);
            if (newItem != null) {
                newItem.deleteFromDatabase(mContext, DATABASE_NAME);
            }

            if (info.getStatus() == UserMatchingLibraryInfo.Status.Normal) {

                UpdateBuilder<UserMatchingLibraryInfo, String> updateBuilder = getHelper().getUserLibraryMatchingInfoDao().updateBuilder();
                try {

                    // Only the Normal row is marked for deletion, so the server later sees a
                    // delete on the old shelf plus an add on the new one.
                    updateBuilder.where().eq("shelfName", info.getShelfName()).and().eq("issueCode", info.getIssueCode()).and().eq("status", UserMatchingLibraryInfo.Status.Normal.getValue());
                    updateBuilder.updateColumnValue("status", UserMatchingLibraryInfo.Status.MustDeleteToServer.getValue());
                    updateBuilder.updateColumnValue("timeStamp", CommonUtil.currentTimeStamp());
                    updateBuilder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }

                UserMatchingLibraryInfo userMatchingLibraryInfo = new UserMatchingLibraryInfo(itemType, issueCode, CommonUtil.currentTimeStamp(), UserMatchingLibraryInfo.Status.MustAddToServer, toShelfName);
                return userMatchingLibraryInfo.createOrUpdateToDatabase(mContext, DATABASE_NAME);

            } else if (info.getStatus() == UserMatchingLibraryInfo.Status.MustAddToServer) {
                info.setShelfName(toShelfName);
                info.setTimeStamp(CommonUtil.currentTimeStamp());

                return info.createOrUpdateToDatabase(mContext, DATABASE_NAME);
            }
        }

        return false;
    }

    /**
     * Marks the row for server deletion whatever its current status. It returns false when the
     * issue is not on that shelf.
     */
    public boolean removeCustomShelfBook(String issueCode, String shelfName) {

        UserMatchingLibraryInfo item = getMatchingLibraryInfo(issueCode, shelfName);
        if (item != null) {
            item.setStatus(UserMatchingLibraryInfo.Status.MustDeleteToServer);
            item.setTimeStamp(CommonUtil.currentTimeStamp());
            return item.createOrUpdateToDatabase(mContext, melnevex.lib.api.ServiceManager.getInstance().getStatus().getUserId());
        }

        return false;
    }

    /**
     * Replaces any existing entry for this issue on the shelf with a fresh pending-add row. It
     * returns true when the DAO reports a create or an update, and false on any exception.
     */
    public boolean copyCustomShelfBook(UserLibraryInfo userLibraryInfo, String customShelfName) {

        try {

            UserMatchingLibraryInfo newItem = getMatchingLibraryInfo(userLibraryInfo.getIssueCode(), customShelfName);
            if (newItem != null) {
                newItem.deleteFromDatabase(mContext, DATABASE_NAME);
            }

            UserMatchingLibraryInfo item = new UserMatchingLibraryInfo(userLibraryInfo.getItemType(), userLibraryInfo.getIssueCode(), CommonUtil.currentTimeStamp(),
                    UserMatchingLibraryInfo.Status.MustAddToServer, customShelfName);
            Dao.CreateOrUpdateStatus status = getHelper().getUserLibraryMatchingInfoDao().createOrUpdate(item);
            return status.isCreated() || status.isUpdated();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null issue code matches any row of the shelf. Otherwise both shelf and issue code must
     * match. It returns the first match, or null.
     */
    public UserMatchingLibraryInfo getMatchingLibraryInfo(String issueCode, String shelfName) {
        List<UserMatchingLibraryInfo> userLibraryMatchingInfoList = new ArrayList<UserMatchingLibraryInfo>();

        try {
            if (issueCode == null) {
                userLibraryMatchingInfoList.addAll(getHelper().getUserLibraryMatchingInfoDao()
                        .queryBuilder().where().eq("shelfName", shelfName).query());
            } else {
                userLibraryMatchingInfoList.addAll(getHelper().getUserLibraryMatchingInfoDao()
                        .queryBuilder().where().eq("shelfName", shelfName).and().eq("issueCode", issueCode).query());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (userLibraryMatchingInfoList.size() > 0) {
            return userLibraryMatchingInfoList.get(0);
        } else {
            return null;
        }
    }

    /**
     * A non-null status excludes rows having that status rather than selecting them. It returns
     * null instead of an empty list when nothing matches.
     */
    public List<UserMatchingLibraryInfo> getMatchingLibraryInfos(String shelfName, UserMatchingLibraryInfo.Status status) {
        List<UserMatchingLibraryInfo> userLibraryMatchingInfoList = new ArrayList<UserMatchingLibraryInfo>();

        try {
            if (status == null) {
                userLibraryMatchingInfoList.addAll(getHelper().getUserLibraryMatchingInfoDao()
                        .queryBuilder().where().eq("shelfName", shelfName).query());
            } else {
                userLibraryMatchingInfoList.addAll(getHelper().getUserLibraryMatchingInfoDao()
                        .queryBuilder().where().eq("shelfName", shelfName).and().not().eq("status", status.getValue()).query());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (userLibraryMatchingInfoList.size() > 0) {
            return userLibraryMatchingInfoList;
        } else {
            return null;
        }
    }

    /**
     * Any status other than Normal means the row still has an add or delete to send to the server.
     */
    public List<UserMatchingLibraryInfo> getAllUnsyncMatchingLibraryInfos() {

        List<UserMatchingLibraryInfo> userLibraryMatchingInfoList = new ArrayList<UserMatchingLibraryInfo>();

        try {
            userLibraryMatchingInfoList.addAll(getHelper().getUserLibraryMatchingInfoDao()
                    .queryBuilder().where().not().eq("status", UserMatchingLibraryInfo.Status.Normal.getValue())
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryMatchingInfoList;

    }

    /**
     * Selects shelf rows, those with null issue code and item type, that have an old name recorded
     * by renameShelf. These are renames not yet sent to the server.
     */
    public List<UserMatchingLibraryInfo> getUnRenameMatchingLibraryInfos() {

        List<UserMatchingLibraryInfo> userLibraryMatchingInfoList = new ArrayList<UserMatchingLibraryInfo>();

        try {
            userLibraryMatchingInfoList.addAll(getHelper()
                    .getUserLibraryMatchingInfoDao()
                    .queryBuilder()
                    .where()
                    .isNotNull("oldShelfName").and()
                    .isNull("issueCode").and().isNull("itemType")
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userLibraryMatchingInfoList;

    }
    // endregion UserLibraryMatchingInfo
}
