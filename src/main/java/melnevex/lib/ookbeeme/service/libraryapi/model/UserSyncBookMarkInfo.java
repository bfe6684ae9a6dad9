/*
 * Holds a synced bookmark: the book or magazine it belongs to, its page and chapter position, a
 * display name, and the sync date as a string together with a cached Date parsed from it.
 * Instances come from three sources: Jackson 1.x binding the camelCase keys, the local constructor
 * that stamps the current date and picks Book or Magazine from a flag, or the deprecated
 * JSONObject constructor that reads PascalCase keys. getDateOfSyncLastDate parses syncLastDate
 * again on every call while the string is non-null, so the cached Date follows later changes of
 * that string.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.CommonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSyncBookMarkInfo {
    /**
     * These are the values the local constructor stores in type: a typeFlag of 1 selects
     * TYPE_BOOK, and any other flag selects TYPE_MAGAZINE.
     */
    public static final String TYPE_BOOK = "Book";
    public static final String TYPE_MAGAZINE = "Magazine";
    /**
     * Key names read only by the deprecated JSONObject constructor. They differ from the Jackson
     * keys; for example, IssueCode feeds bookCode and Savename feeds markName.
     */
    private static final String __type = "__type";
    private static final String IssueCode = "IssueCode";
    private static final String Type = "Type";
    private static final String BookMarkId = "BookMarkId";
    private static final String PageIndex = "PageIndex";
    private static final String ChapterIndex = "ChapterIndex";
    private static final String AmountPage = "AmountPage";
    private static final String SyncLastDate = "SyncLastDate";
    private static final String LastPageIndex = "LastPageIndex";
    private static final String Savename = "Savename";
    @JsonProperty("bookCode")
    private String bookCode = "";
    private String _type;
    @JsonProperty("type")
    private String type;
    /**
     * Starts at -1 and keeps that value when built by the local constructor, which never sets it.
     * The JSONObject constructor uses optInt, so a missing BookMarkId gives 0 instead.
     */
    @JsonProperty("bookMarkId")
    private int bookMarkId = -1;
    @JsonProperty("pageIndex")
    private int pageIndex;
    @JsonProperty("chapterIndex")
    private int chapterIndex;
    @JsonProperty("amountPage")
    private int amountPage;
    @JsonProperty("syncLastDate")
    private String syncLastDate;
    @JsonProperty("lastPageIndex")
    private int lastPageIndex;
    @JsonProperty("markName")
    private String markName = "";
    private boolean isEdit;
    private int _presentIndex;
    @JsonProperty("mPageIndexName")
    private String mPageIndexName = "";
    /**
     * Cache of syncLastDate parsed as a Date; only the constructors and getDateOfSyncLastDate
     * assign it.
     */
    private Date dateSyncLastDate;

    public UserSyncBookMarkInfo() {
    }

    /**
     * typeFlag 1 gives Book, and any other value, such as 0, 2 or -1, gives Magazine.
     * chapterIndex, amountPage and lastPageIndex stay 0, and bookMarkId stays -1.
     */
    public UserSyncBookMarkInfo(String pBookCode, int pPageIndex, int pPresentIndex, String pMarkName, int typeFlag,
                                String pPageIndexNmae) {
        bookCode = pBookCode;
        pageIndex = pPageIndex;
        _presentIndex = pPresentIndex;
        markName = pMarkName;
        mPageIndexName = pPageIndexNmae;
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        syncLastDate = CommonUtil.getCurrentDateString();
        // Must run after syncLastDate is assigned; otherwise the getter would see null and leave
        // the cached Date unset.
        dateSyncLastDate = getDateOfSyncLastDate();
        if (typeFlag == 1) {
            type = TYPE_BOOK;
        } else {
            type = TYPE_MAGAZINE;
        }
    }

    /**
     * Reads PascalCase keys with opt* calls, so missing keys give defaults instead of throwing.
     */
    @Deprecated
    public UserSyncBookMarkInfo(JSONObject obj) {
        _type = obj.optString(__type);
        bookCode = obj.optString(IssueCode);
        type = obj.optString(Type);
        bookMarkId = obj.optInt(BookMarkId);
        pageIndex = obj.optInt(PageIndex);
        chapterIndex = obj.optInt(ChapterIndex);
        amountPage = obj.optInt(AmountPage);
        // the sync date is read but not stored
        obj.optString(SyncLastDate);
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        // syncLastDate has not been assigned at this point, so this call skips parsing and
        // dateSyncLastDate stays null.
        dateSyncLastDate = getDateOfSyncLastDate();
        lastPageIndex = obj.optInt(LastPageIndex);
        markName = obj.optString(Savename);
    }

    /**
     * Returns bookCode, which the JSONObject constructor fills from IssueCode and Jackson fills
     * from bookCode.
     */
    public String getResultIssuecode() {
        return bookCode;
    }

    public int getBookmarkID() {
        return bookMarkId;
    }

    public int getPageindex() {
        return pageIndex;
    }

    public void setPageindex(int pageindex) {
        pageIndex = pageindex;
    }

    public int getChapterindex() {
        return chapterIndex;
    }

    public int getAmountpage() {
        return amountPage;
    }

    /**
     * With a null syncLastDate it returns the previous cached value unchanged. Otherwise it stores
     * and returns what CommonUtil.parseDate gives for the pattern yyyy/MM/dd hh:mm:ss.
     */
    public Date getDateOfSyncLastDate() {
        if (syncLastDate != null) {
            dateSyncLastDate = CommonUtil.parseDate(syncLastDate, "yyyy/MM/dd hh:mm:ss");
        }
        return dateSyncLastDate;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String mMarkName) {
        markName = mMarkName;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsedit(boolean mIsEdit) {
        isEdit = mIsEdit;
    }

    public int getLastPageIndex() {
        return lastPageIndex;
    }

    /**
     * Accepts any string; only the local constructor limits type to TYPE_BOOK or TYPE_MAGAZINE.
     */
    public void setType(String mType) {
        type = mType;
    }

    public String getType() {
        return type;
    }

    public String getSyncLastDate() {
        return syncLastDate;
    }

    public String getPageIndexName() {
        return mPageIndexName;
    }
}
