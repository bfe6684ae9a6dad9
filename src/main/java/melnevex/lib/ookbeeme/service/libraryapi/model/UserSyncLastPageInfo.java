/*
 * Records the last page read in a book or magazine, together with its code, type and sync date
 * string. Values are either bound by Jackson 1.x from camelCase keys or read from a JSONObject
 * with PascalCase keys. getDateOfSyncLastDate computes the Date form of the sync date on demand
 * and caches it.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.Date;

import melnevex.lib.CommonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSyncLastPageInfo {
    public static final String TYPE_BOOK = "Book";
    public static final String TYPE_MAGAZINE = "Magazine";
    /**
     * Key names used only by the JSONObject constructor.
     */
    private static final String __type = "__type";
    private static final String IssueCode = "IssueCode";
    private static final String LastPageIndex = "LastPageIndex";
    private static final String SyncLastDate = "SyncLastDate";
    private static final String Type = "Type";
    @JsonProperty("bookCode")
    private String bookCode;
    private String _type;
    @JsonProperty("lastPageIndex")
    private int lastPageIndex;
    @JsonProperty("syncLastDate")
    private String syncLastDate;
    @JsonProperty("type")
    private String type;
    private Date dateSyncLastDate;

    public UserSyncLastPageInfo() {
    }

    /**
     * Missing keys yield opt* defaults rather than exceptions, so syncLastDate is non-null after
     * this constructor and the Date getter always calls parseDate on it.
     */
    public UserSyncLastPageInfo(JSONObject obj) {
        _type = obj.optString(__type);
        bookCode = obj.optString(IssueCode);
        lastPageIndex = obj.optInt(LastPageIndex);
        syncLastDate = obj.optString(SyncLastDate);
        type = obj.optString(Type);

    }

    public String getBookCode() {
        return bookCode;
    }

    public int getLastpageindexe() {
        return lastPageIndex;
    }

    public String getSynclastdate() {
        return syncLastDate;
    }

    /**
     * Parses again on every call while syncLastDate is non-null. With null it returns the last
     * cached Date, which starts as null.
     */
    public Date getDateOfSyncLastDate() {
        if (syncLastDate != null) {
            dateSyncLastDate = CommonUtil.parseDate(syncLastDate, "yyyy/MM/dd hh:mm:ss");
        }
        return dateSyncLastDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String mType) {
        type = mType;
    }
}
