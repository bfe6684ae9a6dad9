/*
 * Stores one ORMLite row per pairing of an item with a shelf in a per-user database. A status on
 * each row says whether the pairing still has to be added to or deleted from the server. The two
 * filling constructors copy in the item's type, key, sync time stamp and shelf name, and the
 * status enum is kept as its int value in the status column. Rows are written or removed through
 * the DAO from the manager instance for a given context and user id, so both calls need the same
 * user id to act on the same database.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryInfo;

@DatabaseTable(tableName = "UserMatchingLibraryInfo")
public class UserMatchingLibraryInfo implements Serializable, Comparable<UserMatchingLibraryInfo> {

    /**
     * Each constant carries the int stored in the status column, and getStatus maps that int back
     * to a constant.
     */
    public enum Status {
        Normal (0), MustAddToServer (1),  MustDeleteToServer (2);
        private int mValue;
        Status(int value) {
            mValue = value;
        }
        public int getValue() { return mValue; }
    }


    public UserMatchingLibraryInfo() {

    }

    /**
     * Copies the shelf name as given, without the trimming the five-argument constructor applies.
     */
    public UserMatchingLibraryInfo(CollectionLibraryInfo collectionInfo , Status id) {
        itemType = collectionInfo.getItemType();
        issueCode = collectionInfo.getKey();
        timeStamp = collectionInfo.getSyncTimeStamp();
        status = id.getValue();
        shelfName = collectionInfo.getCollectionName();
        // id keeps its default of 0 here, which lets ORMLite generate the key when the row is
        // inserted.
        this.id = getId();
    }

    public UserMatchingLibraryInfo(String itemType , String issueCode , String timeStamp , Status id , String shelfName) {
        this.itemType = itemType;
        this.issueCode = issueCode;
        this.timeStamp = timeStamp;
        this.status = id.getValue();
        // Because of trimming, a null shelfName throws NullPointerException, and " Fiction " is
        // stored as "Fiction".
        this.shelfName = shelfName.trim();
        this.id = getId();
    }

    public String getItemType() {
        return itemType;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Any stored value outside 0 to 2 is read back as Normal; for example, 1 gives MustAddToServer
     * and 7 gives Normal.
     */
    public Status getStatus() {
        if (status == Status.MustAddToServer.getValue()) {
            return Status.MustAddToServer;
        }else if (status == Status.MustDeleteToServer.getValue()){
            return Status.MustDeleteToServer;
        }else if (status == Status.Normal.getValue()){
            return Status.Normal;
        }else {
            return Status.Normal;
        }
    }

    public String getShelfName() {
        return shelfName;
    }

    public int getId() {
        return id;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setStatus(Status status) {
        this.status = status.getValue();
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public void setOldShelfName(String oldShelfName) {
        this.oldShelfName = oldShelfName;
    }

    public String getOldShelfName() {
        return oldShelfName;
    }

    /**
     * Generated key; allowGeneratedIdInsert also lets an object that already holds a non-zero id
     * be inserted with that id.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;

    /**
     * Only filled through setOldShelfName; neither constructor sets it.
     */
    @DatabaseField
    private String oldShelfName;

    @DatabaseField
    private String shelfName;

    @DatabaseField
    private String itemType;

    @DatabaseField
    private String issueCode;

    @DatabaseField
    private String timeStamp;

    @DatabaseField
    private int status;

    /**
     * createOrUpdate decides between insert and update from the id field, and the method returns
     * true when the DAO reports the row as created or updated. Any exception is printed and turned
     * into false.
     */
    public boolean createOrUpdateToDatabase(Context context, String userId) {
        OrmUserLibraryDatabaseManager ormDatabaseHelper = OrmUserLibraryDatabaseManager.getInstance(context, userId);
        ormDatabaseHelper.getMatchingLibraryInfo(getIssueCode() , getShelfName());
        try {
            Dao.CreateOrUpdateStatus result = ormDatabaseHelper.getHelper().getUserLibraryMatchingInfoDao().createOrUpdate(this);
            return result.isCreated() || result.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteFromDatabase(Context context, String userId) {
        OrmUserLibraryDatabaseManager ormDatabaseHelper = OrmUserLibraryDatabaseManager.getInstance(context, userId);
        try {
            // Deletes by id and reports true only when exactly one row was removed; exceptions are
            // printed and give false.
            int result = ormDatabaseHelper.getHelper().getUserLibraryMatchingInfoDao().delete(this);
            return result == 1;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every pair compares as equal, so a stable sort leaves these rows in their input order.
     */
    @Override
    public int compareTo(UserMatchingLibraryInfo o) {
        return 0;
    }
}
