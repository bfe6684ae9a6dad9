/*
 * ORMLite row in the "CustomShelf" table linking one issue code to a user-named shelf, plus a
 * pending-sync status for the server. The row's identity for updates is the pair of issue code and
 * shelf name. createOrUpdateToDatabase looks that pair up first and reuses the stored id, so
 * saving the same pair twice updates one row. deleteFromDatabase removes by id, so it needs an id
 * loaded from the database or taken over by a prior save. Both go through DatabaseManager.init
 * with the given context and address.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import melnevex.lib.ookbeeme.database.DatabaseManager;

@DatabaseTable(tableName = "CustomShelf")
public class CustomShelfInfo implements Serializable, Comparable<CustomShelfInfo> {
    public static final int NONE_TYPE = -1;
    public static final String TIME_STAMP = "timeStamp";
    public static final String ISSUE_CODE = "issueCode";
    public static final String STATUS = "status";
    public static final String SHELF_NAME = "shelfName";

    /**
     * Sync state kept in the status column as its int value: 0 = Normal, 1 = MustAddToServer, 2 =
     * MustDeleteToServer.
     */
    public enum Status {
        Normal(0), MustAddToServer(1), MustDeleteToServer(2);

        private int mValue;

        Status(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;

    @DatabaseField
    private int itemType;

    @DatabaseField
    private String issueCode;

    @DatabaseField
    private String timeStamp;

    @DatabaseField
    private int status;
    
    @DatabaseField
    private String shelfName;
    
    @DatabaseField
    private String oldShelfName;

    public CustomShelfInfo() {

    }

    /**
     * Stores the status as its int and trims the shelf name, so a null name throws here.
     * setShelfName does not trim.
     */
    public CustomShelfInfo(int itemType, String issueCode, String timeStamp, Status status, String shelfName) {
        this.itemType = itemType;
        this.issueCode = issueCode;
        this.timeStamp = timeStamp;
        this.status = status.getValue();
        this.shelfName = shelfName.trim();
        id =getId();
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String _timeStamp) {
        this.timeStamp = _timeStamp;
    }

    /**
     * Maps the stored int back to a Status; any value outside 0 to 2 reads as Normal.
     */
    public Status getStatus() {
        if (status == Status.MustAddToServer.getValue())
            return Status.MustAddToServer;
        else if (status == Status.MustDeleteToServer.getValue())
            return Status.MustDeleteToServer;
        else if (status == Status.Normal.getValue())
            return Status.Normal;
        else
            return Status.Normal;
    }

    public void setStatus(Status status) {
        this.status = status.getValue();
    }
    
    public String getShelfName() {
        return shelfName;
    }
    
    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public String getOldShelfName() {
        return oldShelfName;
    }

    public void setOldShelfName(String oldShelfName) {
        this.oldShelfName = oldShelfName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns true when ORMLite reports the row as created or updated, and false otherwise or on
     * any exception.
     */
    public boolean createOrUpdateToDatabase(Context context, String _address) {
        
        DatabaseManager mDatabaseManager = DatabaseManager.init(context, _address);
        // Adopting the existing row's id makes createOrUpdate update that row; without it a new
        // generated id would insert a duplicate for the same issue and shelf.
        CustomShelfInfo existing = mDatabaseManager.findCustomShelf(getIssueCode(), getShelfName());
        if (existing != null) {
            setId(existing.getId());
        }
        try {
            Dao.CreateOrUpdateStatus result = mDatabaseManager.getHelper().getShelfDao().createOrUpdate(this);
            if (result.isCreated() || result.isUpdated()) {
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            
            e.printStackTrace();
            return false;
        }
        
    }
    
    /**
     * Deletes by this object's id. It is true only when exactly one row was removed, so an id of 0
     * with no matching row gives false, as does any exception.
     */
    public boolean deleteFromDatabase(Context context, String _address) {
        DatabaseManager mDatabaseManager = DatabaseManager.init(context, _address);
        try {
            int ans = mDatabaseManager.getHelper().getShelfDao().delete(this);
            if (ans == 1) {
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int compareTo(CustomShelfInfo another) {
        return 0;
    }
}
