/*
 * Maps one row of the AudioUserData table through ORMLite: one user's library entry for one
 * audiobook, found by the pair of user id and audiobook id and keyed by a generated row id. Every
 * static finder gets its DAO from the helper held by ObAudioDatabaseManager.getInstance. Instances
 * are filled from AudioRetrieveLibraryInfo or AudioBook objects, written back with save, and
 * turned into AudioRetrieveLibraryInfo lists for the library screens. Chapters are linked through
 * this row's getId(), which stays 0 until the row is saved. Most database errors are caught and
 * come back as null, -1, an empty list or false instead of exceptions.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.AudioRetrieveLibraryInfo;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.v3.audio.AudioBook;
import melnevex.lib.v3.audio.AudioOfflineHelper;

/**
 * ORMLite uses the Java field names as column names here, so the name constants below must stay
 * equal to the field names they refer to.
 */
@DatabaseTable(tableName = "AudioUserData")
public class ObAudioUserData implements Comparable<ObAudioUserData> {

    /**
     * These constants are used only in where clauses. MUST_SYNC_FIELD_NAME points at the
     * must_update column.
     */
    public static final String USER_ID_FIELD_NAME = "user_id";
    public static final String AUDIO_ID_FIELD_NAME = "audiobook_id";
    public static final String MUST_SYNC_FIELD_NAME = "must_update";
    public static final String TITLE_FIELD_NAME = "title";

    /**
     * Default for timestamp and recentReadDate, as an ISO-8601 UTC string, until a real value is
     * set.
     */
    public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";


    /**
     * Row key. A value of 0 lets the database assign the id on insert. allowGeneratedIdInsert lets
     * a non-zero id set through setUserdata_id be inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int userdata_id;

    /**
     * The field is a primitive, so it is never null. It holds 0 unless a constructor or setter
     * fills it.
     */
    @DatabaseField(canBeNull = false)
    private int user_id;

    @DatabaseField(canBeNull = false)
    private int audiobook_id;

    @DatabaseField
    private String issueDate = "";
    @DatabaseField
    private String addedDate = "";
    @DatabaseField
    private boolean isRemove = false;
    @DatabaseField
    private String author = "";
    @DatabaseField
    private int duration = 0;
    @DatabaseField
    private String narrator = "";
    @DatabaseField
    private String title = "";
    @DatabaseField
    private String imageUrl = "";

    /**
     * Starts at the placeholder date, and nothing in this class changes it except setTimestamp.
     */
    @DatabaseField
    private String timestamp = dummyTimeStamp;

    @DatabaseField
    private String recentReadDate = dummyTimeStamp;

    /**
     * Rows with this flag set are the ones findAllUnsync returns.
     */
    @DatabaseField
    private boolean must_update = false;

    /**
     * Has no default initializer, so it is 0 until it is set from library info.
     */
    @DatabaseField
    private int permissionLevel;

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public ObAudioUserData() {
    }

    /**
     * Sets only the two lookup ids. Every other field keeps its default, and the row id stays 0
     * until save.
     */
    public ObAudioUserData(int audioId, int userId) {
        audiobook_id = audioId;
        user_id = userId;
    }

    /**
     * The user id comes from the current session, not from info, so the session, user and token
     * must all be non-null or this throws NullPointerException. The row id, timestamp and
     * must_update keep their defaults.
     */
    public ObAudioUserData(AudioRetrieveLibraryInfo info) {
        user_id = SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        audiobook_id = info.getAudioId();
        this.issueDate = info.getIssueDate();
        this.addedDate = info.getAddedDate();
        this.isRemove = info.isRemove();
        this.author = info.getAuthor();
        this.duration = info.getDuration();
        this.narrator = info.getNarrator();
        this.title = info.getTitle();
        this.imageUrl = info.getCoverImageUrl();
        this.permissionLevel = info.getPermissionLevel();

    }


    public int getAudiobookId() {
        return audiobook_id;
    }

    public int getId() {
        return userdata_id;
    }

    public void setAudiobookId(int audiobookId) {
        this.audiobook_id = audiobookId;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public void setUserdata_id(int userdata_id) {
        this.userdata_id = userdata_id;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean isRemove) {
        this.isRemove = isRemove;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getNarrator() {
        return narrator;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Looks up by row id. Returns null when no row has that id or when the query throws
     * SQLException.
     */
    public static ObAudioUserData findById(int id, Context context) {
        ObAudioUserData result = null;
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);

        try {
            Dao<ObAudioUserData, Integer> intDao = manager.getHelper().getUserDataDao();
            ObAudioUserData userData = intDao.queryForId(id);
            result = userData;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the row id of the first row matching both ids. Returns -1 when none matches or on
     * SQLException.
     */
    public static int findUserDataID(int audiobookId, int userId, Context context) {
        int ID = -1;
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);

        try {
            Dao<ObAudioUserData, Integer> intDao = manager.getHelper().getUserDataDao();
            // Probe the DAO; a null pointer here means the helper must be recreated
            try {
                intDao.queryForId(0);
            } catch (NullPointerException e) {
                // The new helper is stored in the shared manager, so later callers of getInstance
                // use it too.
                ObAudioDatabaseHelper helper = new ObAudioDatabaseHelper(context, ObAudioDatabaseManager.DATABASE_NAME);
                manager.setHelper(helper);
                intDao = manager.getHelper().getUserDataDao();
                e.printStackTrace();
            }

            // If duplicate rows exist for the pair, only the first one returned counts.
            ObAudioUserData data = intDao.queryBuilder().where().eq(USER_ID_FIELD_NAME, userId).and().eq(AUDIO_ID_FIELD_NAME, audiobookId).queryForFirst();
            if (data != null) {
                ID = data.getId();
            }
        } catch (SQLException e) {
        }
        return ID;
    }

    /**
     * Returns an unsaved object, so the caller must call save to persist it. The lookup uses
     * userId, but a newly built object takes its user id from the session through the info
     * constructor.
     */
    public static ObAudioUserData findOrCreate(int userId, AudioRetrieveLibraryInfo info, Context context) {
        ObAudioUserData result = null;
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        try {
            Dao<ObAudioUserData, Integer> intDao = manager.getHelper().getUserDataDao();
            // Probe the DAO; a null pointer here means the helper must be recreated
            try {
                intDao.queryForId(0);
            } catch (NullPointerException e) {
                ObAudioDatabaseHelper helper = new ObAudioDatabaseHelper(context, ObAudioDatabaseManager.DATABASE_NAME);
                manager.setHelper(helper);
                intDao = manager.getHelper().getUserDataDao();
                e.printStackTrace();
            }

            result = intDao.queryBuilder().where().eq(USER_ID_FIELD_NAME, userId).and().eq(AUDIO_ID_FIELD_NAME, info.getAudioId()).queryForFirst();
            if (result == null) {
                // No row exists for the pair, so the result is a new object with row id 0, which
                // save will insert.
                return new ObAudioUserData(info);
            }
            // Copies every library field onto the stored row. The row id, timestamp,
            // recentReadDate and must_update are kept, so a later save updates the same row.
            result.setIssueDate(info.getIssueDate());
            result.setAddedDate(info.getAddedDate());
            result.setRemove(info.isRemove());
            result.setAuthor(info.getAuthor());
            result.setDuration(info.getDuration());
            result.setNarrator(info.getNarrator());
            result.setTitle(info.getTitle());
            result.setImageUrl(info.getCoverImageUrl());
            result.setPermissionLevel(info.getPermissionLevel());
        } catch (SQLException e) {
            // On a database error the caller still gets a usable, unsaved object built from info.
            result = new ObAudioUserData(info);
        }
        return result;
    }

    /**
     * Same as the four-argument form with creation turned on, so it returns null only on
     * SQLException.
     */
    public static ObAudioUserData find(int userId, int audiobookId, Context context) {
        return find(userId, audiobookId, context, true);
    }

    /**
     * With shouldCreateNewIfMissing false, a missing row gives null. With it true, the result is a
     * blank unsaved record carrying only the two ids. A SQLException gives null in both cases.
     */
    public static ObAudioUserData find(int userId, int audiobookId, Context context, boolean shouldCreateNewIfMissing) {
        ObAudioUserData result = null;
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);

        try {
            QueryBuilder<ObAudioUserData, Integer> builder = manager.getHelper().getUserDataDao().queryBuilder();
            builder.where()
                    .eq(USER_ID_FIELD_NAME, userId).and()
                    .eq(AUDIO_ID_FIELD_NAME, audiobookId);

            PreparedQuery<ObAudioUserData> query = builder.prepare();

            List<ObAudioUserData> datas = manager.getHelper().getUserDataDao().query(query);

            // Duplicate rows for the pair are possible, and only the first is used.
            if (datas.size() >= 1) {
                result = datas.get(0);
            } else if (datas.size() <= 0 && shouldCreateNewIfMissing) {
                result = new ObAudioUserData();
                result.setUserId(userId);
                // The new, unsaved record keeps row id 0, so save() will insert it under an id
                // the database assigns.
                result.setUserdata_id(0);
                result.setAudiobookId(audiobookId);
            }
        } catch (SQLException e) {
        }
        return result;
    }

    /**
     * Returns the rows of every user. An error gives an empty list.
     */
    public static List<ObAudioUserData> findAll(Context context) {

        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        List<ObAudioUserData> result = new ArrayList<ObAudioUserData>();

        try {
            result = manager.getHelper().getUserDataDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void LogAll(Context context, int user_id) {
    }

    /**
     * Returns all rows of one user, removed ones included. Any exception gives an empty list.
     */
    public static List<ObAudioUserData> findAll(int userId, Context context) {

        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        List<ObAudioUserData> result = new ArrayList<ObAudioUserData>();

        try {
            result = manager.getHelper().getUserDataDao().queryBuilder().where().eq(USER_ID_FIELD_NAME, userId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches rows whose fieldName column equals any of values. fieldName must be a real column
     * name, such as one of the constants above.
     */
    public static List<ObAudioUserData> findAll(String fieldName, List<?> values, Context context) {

        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        List<ObAudioUserData> result = new ArrayList<ObAudioUserData>();
        try {
            // Inside the try, so an empty values list gives an empty result.
            Log.d("Audio.UserData.Query", "Query : " + fieldName + " = " + values.get(0).toString());
            result = manager.getHelper().getUserDataDao().queryBuilder().where().in(fieldName, values).query();
            // Logs the match count and then each matched audiobook id, only for debugging.
            Log.d("Audio.UserData.Query", "Query : " + fieldName + ", Got :" + result.size());
            for (ObAudioUserData audioUserData : result) {
                Log.d("Audio.UserData.Query", audioUserData.getAudiobookId() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /*
     * Utils
     */

    /**
     * Get the user's non-removed audiobooks that have at least one downloaded chapter
     *
     * @param userId
     * @param context
     */
    public static List<ObAudioUserData> getPlayedObAudioUserData(int userId, Context context) {
        // Each non-removed row loads all its chapters, one chapter query per row. The break adds a
        // row once, at its first downloaded chapter.
        List<ObAudioUserData> result = new ArrayList<ObAudioUserData>();
        for (ObAudioUserData userData : ObAudioUserData.findAll(userId, context)) {
            if (userData.isRemove()) continue;

            for (ObAudioChapterData chapterData : userData.getChapters(context)) {
                if (chapterData.isDownloaded()) {
                    result.add(userData);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the rows of every user with must_update set. Any exception gives an empty list.
     */
    public static List<ObAudioUserData> findAllUnsync(Context context) {

        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        List<ObAudioUserData> result = new ArrayList<ObAudioUserData>();
        try {
            result = manager.getHelper().getUserDataDao().queryBuilder().where().eq(MUST_SYNC_FIELD_NAME, true).query();
            for (ObAudioUserData audioUserData : result) {
                Log.d("Audio.UserData.Query", audioUserData.getAudiobookId() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Chapters are deleted first and their return values are ignored. The result is false only if
     * deleting this row throws.
     */
    public boolean delete(Context context) {
        for (ObAudioChapterData data : getChapters(context)) {
            data.delete(context);
        }

        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        boolean result = true;

        try {
            manager.getHelper().getUserDataDao().delete(this);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * createOrUpdate inserts when the row id is 0 and updates otherwise. ORMLite writes the
     * generated id back into this object after an insert. Returns false when neither happened or
     * when an exception is caught.
     */
    public boolean save(Context context) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        boolean result = false;
        try {
            Dao.CreateOrUpdateStatus status = manager.getHelper().getUserDataDao().createOrUpdate(this);
            if (!status.isCreated() && !status.isUpdated()) {
                Log.d("ObAudioUserData", "Not Created or Updated");
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns chapters whose parent is this row's id, sorted by chapter number. For an unsaved row
     * the lookup uses id 0.
     */
    public List<ObAudioChapterData> getChapters(Context context) {
        List<ObAudioChapterData> result = AudioOfflineHelper.sortChaptersByNumber(ObAudioChapterData.findAll(getId(), context));
        return result;
    }

    /**
     * Matches on the chapter number, not on list position, over the unsorted list. Returns the
     * first match, or null.
     */
    public ObAudioChapterData getChapterFromNumber(int number, Context context) {
        List<ObAudioChapterData> result = ObAudioChapterData.findAll(getId(), context);
        for (ObAudioChapterData chapterData : result) {
            if (chapterData.getChapter() == number) {
                Log.d("ObAudioChapterData", " get " + chapterData.toString());
                return chapterData;
            }
        }
        return null;

    }

    /**
     * Like getChapters, but only chapters that are downloaded.
     */
    public List<ObAudioChapterData> getDownloadedChapters(Context context) {
        return AudioOfflineHelper.sortChaptersByNumber(ObAudioChapterData.findDownloadedAll(getId(), context));
    }

    /**
     * index is a position in the number-sorted list, not a chapter number. For example, with
     * chapters numbered 2, 5 and 9, index 1 returns chapter 5 and index 3 throws
     * IndexOutOfBoundsException.
     */
    public ObAudioChapterData getChapter(int index, Context context) {
        List<ObAudioChapterData> chapters = AudioOfflineHelper.sortChaptersByNumber(ObAudioChapterData.findAll(getId(), context));
        // Builds a debug line of the sorted chapter numbers, such as [2, 5, 9, ].
        String str = "\n[";
        for (ObAudioChapterData obAudioChapterData : chapters) {
            str += obAudioChapterData.getChapter() + ", ";
        }
        str += "]";
        Log.d("ObAudioChapterData", str);
        return chapters.get(index);
    }

    /**
     * Builds a new info object from this row's fields on each call.
     */
    public AudioRetrieveLibraryInfo getAudioRetrieveLibraryInfo() {
        return new AudioRetrieveLibraryInfo(this);
    }

    /**
     * Passes true, so the result is the user's non-removed rows.
     */
    public static List<AudioRetrieveLibraryInfo> getAudioRetrieveLibraryInfos(int userId, Context context) {
        return getAudioRetrieveLibraryInfos(userId, context, true);
    }

    /**
     * Same filter as getPlayedObAudioUserData: a row must not be removed and must have a
     * downloaded chapter. Each row found is turned into an info object.
     */
    public static List<AudioRetrieveLibraryInfo> getPlayedAudioRetrieveLibraryInfos(int userId, Context context) {
        List<AudioRetrieveLibraryInfo> result = new ArrayList<AudioRetrieveLibraryInfo>();
        for (ObAudioUserData userData : ObAudioUserData.findAll(userId, context)) {
            if (userData.isRemove()) continue;
            List<ObAudioChapterData> chapter = userData.getChapters(context);
            for (ObAudioChapterData chapterData : chapter) {
                if (!chapterData.isDownloaded()) {
                    continue;
                }
                result.add(userData.getAudioRetrieveLibraryInfo());
                break;
            }
        }
        return result;
    }

    /**
     * Returns true only when the row is not removed and has at least one downloaded chapter.
     * Because find creates a blank object when the row is missing, chapters are then looked up by
     * row id 0.
     */
    public static boolean isPlayedAudio(int userId, Context context, int aid) {
        List<AudioRetrieveLibraryInfo> result = new ArrayList<AudioRetrieveLibraryInfo>();
        ObAudioUserData user = ObAudioUserData.find(userId, aid, context);
        List<ObAudioChapterData> chapter = user.getChapters(context);
        for (ObAudioChapterData chapterData : chapter) {
            if (!chapterData.isDownloaded()) {
                continue;
            }
            if (!user.isRemove()) {
                result.add(user.getAudioRetrieveLibraryInfo());
            } else continue;

            return true;
        }

        return false;
    }

    /**
     * A row is added only when it is not removed and includeRemoveItem is true. Passing false
     * therefore gives an empty list.
     */
    public static List<AudioRetrieveLibraryInfo> getAudioRetrieveLibraryInfos(int userId, Context context, boolean includeRemoveItem) {
        List<AudioRetrieveLibraryInfo> result = new ArrayList<AudioRetrieveLibraryInfo>();
        for (ObAudioUserData userData : ObAudioUserData.findAll(userId, context)) {
            if (!userData.isRemove() && includeRemoveItem) {
                result.add(userData.getAudioRetrieveLibraryInfo());
            }
        }
        return result;
    }

    /**
     * The opposite filter: only rows with the removed flag set.
     */
    public static List<AudioRetrieveLibraryInfo> getRemoveAudioRetrieveLibraryInfos(int userId, Context context) {
        List<AudioRetrieveLibraryInfo> result = new ArrayList<AudioRetrieveLibraryInfo>();
        for (ObAudioUserData userData : ObAudioUserData.findAll(userId, context)) {
            if (userData.isRemove()) {
                result.add(userData.getAudioRetrieveLibraryInfo());
            }
        }
        return result;
    }

    public boolean isMustUpdate() {
        return must_update;
    }

    public void setMustUpdate(boolean must_update) {
        this.must_update = must_update;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Deprecated
    public String getRecentReadDate() {
        return recentReadDate;
    }

    public void setRecentReadDate(String recentReadDate) {
        this.recentReadDate = recentReadDate;
    }


    /**
     * Null strings from obj keep the current values. Duration and the removed flag are always
     * overwritten. Dates, ids and permission level are left alone.
     */
    public void parseAudioRetrieveLibraryInfo(AudioRetrieveLibraryInfo obj) {
        if (obj == null) return;
        if (obj.getNarrator() != null)
            this.narrator = obj.getNarrator();
        if (obj.getAuthor() != null)
            this.author = obj.getAuthor();
        if (obj.getCoverImageUrl() != null)
            this.imageUrl = obj.getCoverImageUrl();
        if (obj.getTitle() != null)
            this.title = obj.getTitle();

        this.duration = obj.getDuration();
        this.isRemove = obj.isRemove();
    }

    /**
     * Strings are copied only when obj's getter returns non-null. Duration and the removed flag
     * are overwritten with no null check. Ids, timestamp and permission level are untouched.
     */
    public void parseObAudioBook(AudioBook obj) {
        if (obj == null) return;
        if (obj.getNarrator() != null)
            this.narrator = obj.getNarrator();
        if (obj.getAuthor() != null)
            this.author = obj.getAuthor();
        if (obj.getCoverUrl2() != null)
            this.imageUrl = obj.getCoverUrl2();
        if (obj.getAddedDate() != null)
            this.addedDate = obj.getAddedDate();
        if (obj.getIssuePublishDate() != null)
            this.issueDate = obj.getIssueDate();
        if (obj.getTitle() != null)
            this.title = obj.getTitle();

        this.duration = obj.getDuration();
        this.isRemove = obj.isLoaded();
    }


    @Override
    public int compareTo(ObAudioUserData another) {
        return 0;
    }


}
