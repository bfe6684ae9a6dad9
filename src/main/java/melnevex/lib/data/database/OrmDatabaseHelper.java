/*
 * Opens a per-user SQLite file through ORMLite. The caller supplies the file name, the schema
 * version is fixed at 1, and the two tables are built from the annotated classes. Each DAO is made
 * on first request and kept for the helper's life.
 */
package melnevex.lib.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

/**
 * The user's library database (one per user, named by the caller): the library items and their
 * shelf assignments.
 */
public class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private Dao<UserLibraryInfo, String> userLibraryInfoDao;
    private Dao<UserMatchingLibraryInfo, String> userLibraryMatchingInfoDao;

    public OrmDatabaseHelper(Context context, String databaseName) {
        // Raising this version makes the next open run onUpgrade, which wipes both tables.
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserLibraryInfo.class);
            TableUtils.createTable(connectionSource, UserMatchingLibraryInfo.class);
        } catch (SQLException e) {
            Log.e(OrmDatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown so that a database without its tables is not opened as if it were usable.
            throw new RuntimeException(e);
        }
    }

    /** An upgrade drops the tables and creates them again; the library is synced from the server. */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag makes the drop ignore errors such as a missing table.
            TableUtils.dropTable(connectionSource, UserLibraryInfo.class, true);
            TableUtils.dropTable(connectionSource, UserMatchingLibraryInfo.class, true);
        } catch (SQLException e) {
            Log.e(OrmDatabaseHelper.class.getName(), "Can't drop databases", e);
        }
        // onCreate runs after the drops either way, even when dropping logged an error.
        onCreate(database, connectionSource);
    }

    public Dao<UserLibraryInfo, String> getUserLibraryInfoDao() {
        // If getDao fails, the field stays null, null is returned, and the next call tries again.
        if (userLibraryInfoDao == null) {
            try {
                userLibraryInfoDao = getDao(UserLibraryInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userLibraryInfoDao;
    }

    public Dao<UserMatchingLibraryInfo, String> getUserLibraryMatchingInfoDao() {
        if (userLibraryMatchingInfoDao == null) {
            try {
                userLibraryMatchingInfoDao = getDao(UserMatchingLibraryInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userLibraryMatchingInfoDao;
    }
}
