/*
 * Creates and upgrades the SQLite schema for three ORMLite-mapped tables: library issues, custom
 * shelves and download-queue cache entries. It also hands out a cached DAO for shelves. An upgrade
 * drops all three tables and recreates them, so stored rows are lost whenever the schema version
 * goes up.
 */
package melnevex.lib.ookbeeme.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import melnevex.lib.ookbeeme.service.libraryapi.model.CustomShelfInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private Dao<LibraryIssueInfo, String> issueDao = null;
    private Dao<CustomShelfInfo, String> shelfDao = null;
    private Dao<DownloadQueueCacheInfo, String> downloadQueueDao = null;

    public DatabaseHelper(Context context, String db)
    {
        // Schema version 9: opening a database created with a lower version runs onUpgrade; the
        // null factory selects the default cursor factory.
        super(context, db, null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        try
        {
            TableUtils.createTable(connectionSource, LibraryIssueInfo.class);
            TableUtils.createTable(connectionSource, CustomShelfInfo.class);
            TableUtils.createTable(connectionSource, DownloadQueueCacheInfo.class);
        }
        catch (SQLException e)
        {
            // An android SQLException aborts creation. A java.sql.SQLException aborts it too,
            // so no partial schema is left in use.
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVerdion, int newVersion)
    {
        Log.i(DatabaseHelper.class.getName(), "onUpgrade");
        try
        {
            // The true flag tells ORMLite to ignore errors, so a table that does not exist does
            // not stop the other drops.
            TableUtils.dropTable(connectionSource, LibraryIssueInfo.class, true);
            TableUtils.dropTable(connectionSource, CustomShelfInfo.class, true);
            TableUtils.dropTable(connectionSource, DownloadQueueCacheInfo.class, true);
        }
        catch (java.sql.SQLException e)
        {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            e.printStackTrace();
        }

        // Recreation runs even if a drop failed; a failure here throws a RuntimeException out of
        // onCreate.
        onCreate(sqLiteDatabase, connectionSource);
    }

    /**
     * Built once and reused; if getDao throws, null is returned and the next call tries again.
     */
    public Dao<CustomShelfInfo, String> getShelfDao()
    {
        if (shelfDao == null)
        {
            try
            {
                shelfDao = getDao(CustomShelfInfo.class);
            }
            catch (java.sql.SQLException e)
            {
                e.printStackTrace();
            }
        }
        return shelfDao;
    }
}
