/*
 * Keeps one process-wide cache of purchase log entries, backed by an ORMLite SQLite database that
 * is per user. getInstance reuses the instance while the user key stays the same. A different key
 * closes the current helper and opens a new database whose file name is built from that key.
 * Callers reach the entries through getHelper, then getPurchaseLogDao.
 */
package melnevex.libv3.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import melnevex.lib.v3.config.LibraryManager;
import melnevex.libv3.servicev4.purchase.item.UserPurchaseLog;

/**
 * The purchase log entries of one user, kept in a database of their own until they are uploaded.
 * One instance is kept: asking for another user's key opens that user's database instead.
 */
public class PurchaseLogCache {

    private static PurchaseLogCache instance;

    private final String userKey;
    private final Helper helper;

    private PurchaseLogCache(Context context, String userKey) {
        this.userKey = userKey;
        this.helper = new Helper(context, databaseName(userKey));
    }

    /**
     * A null context falls back to the application context.
     */
    public static synchronized PurchaseLogCache getInstance(Context context, String userKey) {
        // Switching users closes the old helper, so a Helper or Dao taken before the switch refers
        // to a closed database.
        if (instance == null || !instance.userKey.equals(userKey)) {
            // The application context is used so the singleton does not hold on to an Activity.
            Context appContext = context != null ? context.getApplicationContext() : LibraryManager.getDefault().getAppContext();
            if (instance != null) {
                instance.helper.close();
            }
            instance = new PurchaseLogCache(appContext, userKey);
        }
        return instance;
    }

    public Helper getHelper() {
        return helper;
    }

    /**
     * A database name holds no path separator, so any other character of the key becomes '_'.
     * For example "me/anna" gives "purchaselog_me_anna.db".
     */
    private static String databaseName(String userKey) {
        // String.valueOf turns a null key into "null", giving "purchaselog_null.db". For example,
        // "a b@c" becomes "purchaselog_a_b_c.db".
        return "purchaselog_" + String.valueOf(userKey).replaceAll("[^A-Za-z0-9._-]", "_") + ".db";
    }

    public static class Helper extends OrmLiteSqliteOpenHelper {

        private Dao<UserPurchaseLog, Integer> purchaseLogDao;

        public Helper(Context context, String databaseName) {
            // Schema version 1 with a default cursor factory.
            super(context, databaseName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                TableUtils.createTable(connectionSource, UserPurchaseLog.class);
            } catch (SQLException e) {
                // Wrapping the SQLException makes a failed table creation surface when the
                // database is first opened.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }

        public Dao<UserPurchaseLog, Integer> getPurchaseLogDao() throws SQLException {
            // The Dao is created once per helper and then reused; a new helper after a user switch
            // builds its own.
            if (purchaseLogDao == null) {
                purchaseLogDao = getDao(UserPurchaseLog.class);
            }
            return purchaseLogDao;
        }
    }
}
