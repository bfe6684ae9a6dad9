/*
 * Holds a process-wide DatabaseHelper for a named database and runs shelf lookups against it. init
 * replaces the singleton instance. Any constructor call also replaces the static helper and name,
 * so the last manager built decides which database every instance uses.
 */
package melnevex.lib.ookbeeme.database;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.libraryapi.model.CustomShelfInfo;

public class DatabaseManager
{
    private static DatabaseManager instance;

    private Context context;
    private static DatabaseHelper dbHelper;

    private static String dbName;

    public static DatabaseManager init(Context context, String db)
    {
        instance = new DatabaseManager(context, db);
        return instance;
    }

    public DatabaseManager(Context context, String db)
    {
        this.context = context;
        dbName = db;
        dbHelper = new DatabaseHelper(context, db);
    }

    public DatabaseHelper getHelper()
    {
        return dbHelper;
    }

    /**
     * Matches on shelf name, and also on issueCode when a class code is given. Returns the first
     * match, or null when nothing matches or the query throws.
     */
    public CustomShelfInfo findCustomShelf(String shelfClassCode, String shelfName)
    {
        List<CustomShelfInfo> list = new ArrayList<>();
        try
        {
            if (shelfClassCode == null)
            {
                list.addAll(getHelper().getShelfDao().queryBuilder().where().eq("shelfName", shelfName).query());
            }
            else
            {
                list.addAll(getHelper().getShelfDao().queryBuilder().where().eq("shelfName", shelfName).and().eq("issueCode", shelfClassCode).query());
            }

        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        if (list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }
}
