/*
 * Creates and upgrades the four tables of the audio database and hands out one cached ORMLite DAO
 * per table. The tables are made on first open and rebuilt empty on any version change. The DAOs
 * are fetched on first use and forgotten on close, so after close the next getter asks ORMLite
 * again.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The audio player's own database: the books a user has opened, their chapters, the last position
 * heard in each book and the bookmarks.
 */
public class ObAudioDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Caches filled by the getters below; each is null until its first use and again after close.
     */
    private Dao<ObAudioUserData, Integer> userDataDao;
    private Dao<ObAudioChapterData, Integer> chapterDataDao;
    private Dao<ObAudioLastseen, Integer> lastseenDao;
    private Dao<ObAudioBookmark, Integer> bookmarkDao;

    public ObAudioDatabaseHelper(Context context, String databaseName) {
        // Schema version 1 with no cursor factory; raising the version makes onUpgrade wipe every
        // table, which loses saved positions and bookmarks.
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // If any table cannot be created, the error is logged and rethrown, so the exception
            // leaves onCreate and opening the database fails.
            TableUtils.createTable(connectionSource, ObAudioUserData.class);
            TableUtils.createTable(connectionSource, ObAudioChapterData.class);
            TableUtils.createTable(connectionSource, ObAudioLastseen.class);
            TableUtils.createTable(connectionSource, ObAudioBookmark.class);
        } catch (SQLException e) {
            Log.e(ObAudioDatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /** Every upgrade drops the tables and creates them again. */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors, so a missing table does not stop the other tables
            // from being dropped.
            TableUtils.dropTable(connectionSource, ObAudioUserData.class, true);
            TableUtils.dropTable(connectionSource, ObAudioChapterData.class, true);
            TableUtils.dropTable(connectionSource, ObAudioLastseen.class, true);
            TableUtils.dropTable(connectionSource, ObAudioBookmark.class, true);
        } catch (SQLException e) {
            // A failed drop is only logged, and onCreate still runs afterwards.
            Log.e(ObAudioDatabaseHelper.class.getName(), "Can't drop databases", e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<ObAudioUserData, Integer> getUserDataDao() throws SQLException {
        if (userDataDao == null) {
            // ORMLite's getDao does the lookup; the field only avoids repeating it on later calls.
            userDataDao = getDao(ObAudioUserData.class);
        }
        return userDataDao;
    }

    public Dao<ObAudioChapterData, Integer> getChapterDataDao() throws SQLException {
        if (chapterDataDao == null) {
            chapterDataDao = getDao(ObAudioChapterData.class);
        }
        return chapterDataDao;
    }

    public Dao<ObAudioLastseen, Integer> getLastseenDao() throws SQLException {
        if (lastseenDao == null) {
            lastseenDao = getDao(ObAudioLastseen.class);
        }
        return lastseenDao;
    }

    public Dao<ObAudioBookmark, Integer> getBookmarkDao() throws SQLException {
        if (bookmarkDao == null) {
            bookmarkDao = getDao(ObAudioBookmark.class);
        }
        return bookmarkDao;
    }

    @Override
    public void close() {
        // The parent closes the connection first; clearing the fields then makes every getter
        // fetch a fresh DAO after the helper is opened again.
        super.close();
        userDataDao = null;
        chapterDataDao = null;
        lastseenDao = null;
        bookmarkDao = null;
    }
}
