/*
 * Holds one issue's metadata and moves it between three forms: a server JSON object read by the
 * JSONObject constructor and written back by parseToJson, an OrmLite row built from the
 * @DatabaseField fields, and a Parcel written by writeToParcel and read by the Parcel constructor
 * through CREATOR. Prices and supported formats each exist twice, as a persisted string and as a
 * live object. After a database load the live forms stay null or empty until
 * parsePriceListToObject and parseStringListSupportToList are called. The numeric type code in
 * _magazineType drives the reader title, the content type and the kind reported through the Issue
 * and IssueInfo interfaces.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import melnevex.lib.api.JsonConvertException;
import melnevex.lib.api.PriceParser;
import melnevex.lib.data.database.OrmLib;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.logging.AppLog;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;

import org.json.JSONObject;

/**
 * Magazine issue details parsed from the server's JSON response, stored as an
 * OrmLite table and passed between components as a Parcelable.
 *
 * @see MagazineIssueInfoReaderCore
 */
@DatabaseTable(tableName = "MagazineIssueInfo")
public class MagazineIssueInfo extends MagazineIssueInfoReaderCore
        implements Parcelable, Serializable, Issue, IssueInfo {

    /**
     * Key names offered to callers; of these only KEY_KIND is read here, as the fallback key for
     * the type code in the JSON constructor.
     */
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_MATURE_CONTENT = "isMatureContent";
    public static final String KEY_IS_RTL = "isRtl";
    public static final String KEY_SMALLTITLE = "smallTitle";
    public static final String KEY_COVERIMAGEURI = "coverImageUri";
    public static final String KEY_CODE = "code";
    public static final String KEY_MAGAZINECODE = "magazineCode";
    public static final String KEY_MAGAZINENAME = "magazineName";
    public static final String KEY_KIND = "kind";
    public static final String KEY_PERMISSIONLEVEL = "permissionLevel";
    public static final String KEY_TITLE = "title";
    /**
     * Type codes compared with _magazineType by getDisplayTitleReader and getContentType;
     * TYPE_NONE equals the -1 the JSON constructor keeps when neither type key is present.
     */
    public static final int TYPE_MAGAZINE = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_NEWSPAPER = 2;
    public static final int TYPE_AUDIO_BOOKS = 3;
    public static final int TYPE_COMICS = 4;
    public static final int TYPE_DISNEY = 5;
    public static final int TYPE_NOVEL = 6;
    public static final int TYPE_WRITER = 7;
    public static final int TYPE_SKILLLANE = 8;
    public static final int TYPE_ARTICLE = 9;
    public static final int TYPE_NONE = -1;
    /**
     * Parcelable factory that rebuilds an issue through the Parcel constructor, which must read
     * fields in the same order writeToParcel writes them.
     */
    public static final Creator<MagazineIssueInfo> CREATOR = new Creator<MagazineIssueInfo>() {
        @Override
        public MagazineIssueInfo createFromParcel(Parcel in) {
            return new MagazineIssueInfo(in);
        }

        @Override
        public MagazineIssueInfo[] newArray(int size) {
            return new MagazineIssueInfo[size];
        }
    };
    /**
     * Server JSON key names used by the JSON constructor, and for ISSAMPLE also by parseToJson.
     */
    private static final String HASSINGLECOVER = "HasSingleCoverPage";
    private static final String ISSAMPLE = "IsSample";
    private static final String SUPPORTFORMAT = "SupportedMediaFormats";
    private static final String HASHCODE = "Hash";
    private static final String PRINTLISTPRICECURRENCY = "PrintListPriceCurrency";
    @DatabaseField
    private boolean isRemove = false;
    /**
     * Primary key column: rows are identified by the issue code, so two objects with the same code
     * refer to the same row.
     */
    @DatabaseField(id = true)
    private String _magazineIssueCode;
    @DatabaseField
    private String _issueName;
    @DatabaseField
    private boolean _hasSingleCover;
    @DatabaseField
    private String _headCode;
    @DatabaseField
    private String _magazineName;
    @DatabaseField
    private String _coverPath;
    @DatabaseField
    private String _coverUrl;
    @DatabaseField
    private boolean _ispurchased;
    @DatabaseField
    private double _printPriceList;
    @DatabaseField
    private String _parentCode;
    @DatabaseField
    private Date _issueDate;
    @DatabaseField
    private String _publisher;
    @DatabaseField
    private String _printLength;
    @DatabaseField
    private String _category;
    @DatabaseField
    private int _magazineType;
    @DatabaseField
    private Date _pricesExpire;
    @DatabaseField
    private String _dueDate;
    @DatabaseField
    private boolean _isSample;
    @DatabaseField
    private String _volume;
    @DatabaseField
    private String _number;
    @DatabaseField
    private int _platform;
    @DatabaseField
    private String _summary;
    @DatabaseField
    private int _pageCount;
    @DatabaseField
    private String _author;
    @DatabaseField
    private int _revision;
    @DatabaseField
    private boolean _isComplete;
    @DatabaseField
    private String _printListPriceCurrency;
    @DatabaseField
    private String _hashCode;
    @DatabaseField
    private int _sortIndex;
    @DatabaseField
    private String _itemCode;
    /**
     * Foreign reference; with foreignAutoRefresh OrmLite also loads the referenced OrmLib row
     * whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private OrmLib _listOfOrmLib;
    /**
     * Persisted text form of the supported formats, turned into _listSupportFormat by
     * parseStringListSupportToList.
     */
    @DatabaseField
    private String _strListSupportFormat;
    /**
     * Both content revisions start at -404 and keep it until a setter or the Parcel assigns
     * another value.
     */
    @DatabaseField
    private int oldContentRevision = -404;
    @DatabaseField
    private int mContentRevision = -404;
    /**
     * Starts as a fixed UTC timestamp text; nothing here parses it, it is only stored, parcelled
     * and returned.
     */
    @DatabaseField
    private String timestamp = "2010-03-01T00:00:00Z";
    /**
     * Read direction code; isInvert reports true only when it equals 1.
     */
    @DatabaseField
    private int mReadDirection;
    /**
     * Persisted flag, false by default; this class only stores and returns it.
     */
    @DatabaseField
    private boolean mustUpdateToServer = false;
    @DatabaseField
    private int _filesize;
    @DatabaseField
    private int _interactivesize;
    private PageInfo[] _pageInfo;
    private Bitmap _bm;
    private int _parentPackCount = 1;
    private String _priceExpireText;
    private String _issueDateText;
    private String _language;
    private int _totalIssues;
    private String _type;
    private String _isbn;
    private PricesList _pricesList;
    private int _remainingIssues;
    /**
     * Persisted JSON array text of the prices, turned into _pricesList by parsePriceListToObject.
     */
    @DatabaseField
    private String _pricesListString;
    private boolean isEpubFormat;
    private boolean isDownloadedCover;
    private boolean isDownloadedContent;
    /**
     * Live list of format codes filled by the JSON constructor, the Parcel or
     * parseStringListSupportToList; isEpubFormat scans it.
     */
    private List<String> _listSupportFormat = new ArrayList<>();
    private boolean isReaded = false;
    private boolean mIsInvert = false;

    /**
     * No-argument constructor that OrmLite needs to create the object before filling its column
     * fields.
     */
    public MagazineIssueInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method and not the other shifts every later value. Fields outside this
     * sequence, such as the issue date and the purchase, sample and cover flags, come back at
     * their defaults.
     */
    protected MagazineIssueInfo(Parcel in) {
        _bm = in.readParcelable(Bitmap.class.getClassLoader());
        _parentPackCount = in.readInt();
        _dueDate = in.readString();
        _magazineIssueCode = in.readString();
        _magazineType = in.readInt();
        _printListPriceCurrency = in.readString();
        _sortIndex = in.readInt();
        _summary = in.readString();
        _hashCode = in.readString();
        _platform = in.readInt();
        _revision = in.readInt();
        _publisher = in.readString();
        _printLength = in.readString();
        _category = in.readString();
        _printPriceList = in.readDouble();
        _pageCount = in.readInt();
        _parentCode = in.readString();
        _priceExpireText = in.readString();
        _issueDateText = in.readString();
        _coverUrl = in.readString();
        _coverPath = in.readString();
        _volume = in.readString();
        _number = in.readString();
        _magazineName = in.readString();
        _issueName = in.readString();
        _headCode = in.readString();
        _author = in.readString();
        _remainingIssues = in.readInt();
        _isbn = in.readString();
        _language = in.readString();
        _totalIssues = in.readInt();
        _type = in.readString();
        _pricesListString = in.readString();
        _itemCode = in.readString();
        _strListSupportFormat = in.readString();
        _filesize = in.readInt();
        _interactivesize = in.readInt();
        mContentRevision = in.readInt();
        oldContentRevision = in.readInt();
        timestamp = in.readString();
        mReadDirection = in.readInt();
        // Read last because writeStringList writes it last; the new list replaces the one created
        // by the field initializer.
        _listSupportFormat = in.createStringArrayList();
    }

    /**
     * Creates an issue identified only by its issue code.
     *
     * @param magazineCode : Magazine issue code
     */
    public MagazineIssueInfo(String magazineCode) {
        _magazineIssueCode = magazineCode;
    }

    /**
     * Creates an issue from individual field values.
     */
    public MagazineIssueInfo(String magazineIssueCode, String magazineName, String author, String category, String coverPath,
                             String hashCode, String headCode, String issueName, String parentCode, String volume, String number,
                             int pageCount, int revision, String publisher, String printLength, int sortIndex, String summary, int platform,
                             int magazineType, String printListPriceCurrency, int isComplete, int hasSingleCover, int isPurchase, int isSample,
                             double printListPrice, Date priceExpire, Date issueDate, PricesList priceList, List<String> listSupportFormat) {
        this._magazineIssueCode = magazineIssueCode;
        this._author = author;
        this._category = category;
        this._coverPath = coverPath;
        this._hashCode = hashCode;
        this._headCode = headCode;
        this._magazineName = magazineName;
        this._issueName = issueName;
        this._parentCode = parentCode;
        this._volume = volume;
        this._number = number;
        this._pageCount = pageCount;
        this._revision = revision;
        this._publisher = publisher;
        this._printLength = printLength;
        this._sortIndex = sortIndex;
        this._summary = summary;
        this._platform = platform;
        this._magazineType = magazineType;
        this._printListPriceCurrency = printListPriceCurrency;
        // Each int flag becomes true only when above zero, so 1 gives true while 0 and negatives
        // give false.
        this._isComplete = (isComplete > 0) ? true : false;
        this._hasSingleCover = (hasSingleCover > 0) ? true : false;
        this._isSample = (isSample > 0) ? true : false;
        this._ispurchased = (isPurchase > 0) ? true : false;
        this._printPriceList = printListPrice;
        this._pricesExpire = priceExpire;
        this._issueDate = issueDate;
        this._pricesList = priceList;
        // The caller's list is kept by reference, so later changes made through either side show
        // in both.
        this._listSupportFormat = listSupportFormat;
    }

    /**
     * Creates an issue from the server's JSON object.
     *
     * @param jsonObject : Magazine Json
     */
    public MagazineIssueInfo(JSONObject jsonObject) throws org.json.JSONException {

        /**
         * Defaults apply where the server leaves a value out.
         */
        int pos;
        // Local text date that shadows the field until it is parsed at the end; the default is
        // used when the key is missing.
        String _issueDate = "2011/07/01";
        _magazineName = jsonObject.optString("MagazineName", "");
        // -1 marks a missing MagazineType, and the lookup then falls back to the kind key, so an
        // object with only kind 1 gets the book code 1.
        _magazineType = jsonObject.optInt("MagazineType", -1);
        if (_magazineType == -1)
            _magazineType = jsonObject.optInt(KEY_KIND, -1);
        _magazineIssueCode = jsonObject.optString("Code", "");
        _issueName = jsonObject.optString("IssueName", "");
        _headCode = jsonObject.optString("HeadCode", "");
        _author = jsonObject.optString("Author", "");
        _pageCount = jsonObject.optInt("PageCount", 0);
        _parentCode = jsonObject.optString("ParentCode", "");
        // Prices are parsed from the text of the whole object; on a conversion error the failure
        // is logged and _pricesList stays null.
        PriceParser jsonConverter = new PriceParser();
        try {
            _pricesList = new PricesList(jsonConverter.parseArray(jsonObject.toString(), "Prices"));
        } catch (JsonConvertException e) {
            AppLog.error("JsonConverter Error", "priceList");
        }

        // the expiry value is read but not kept
        if (jsonObject.has("PricesExpire")) {
            jsonObject.getString("PricesExpire");
        }
        // A literal "null" string is treated like a missing key and keeps the default date text.
        if (jsonObject.has("IssueDate")) {
            _issueDate = jsonObject.getString("IssueDate");
            if (_issueDate.equals("null"))
                _issueDate = "2011/07/01";
        }
        // These keys are read only when present, so absent ones leave the field null.
        if (jsonObject.has("CoverUrl"))
            _coverUrl = jsonObject.getString("CoverUrl");
        if (jsonObject.has("CoverPath"))
            _coverPath = jsonObject.getString("CoverPath");
        if (jsonObject.has("Volume"))
            _volume = jsonObject.getString("Volume");
        if (jsonObject.has("Number"))
            _number = jsonObject.getString("Number");
        if (jsonObject.has("DueDate"))
            _dueDate = jsonObject.getString("DueDate");
        // optBoolean gives false when IsPurchased is absent; optDouble gives NaN when
        // PrintListPrice is absent or not a number.
        _ispurchased = jsonObject.optBoolean("IsPurchased");
        _printPriceList = jsonObject.optDouble("PrintListPrice");
        _publisher = jsonObject.optString("Publisher", "");
        _printLength = jsonObject.optString("PrintLength", "");
        _summary = jsonObject.optString("Summary", "");
        _category = jsonObject.optString("Category", "");
        // getInt throws JSONException when Revision is present but not numeric, which ends the
        // constructor; the size and direction keys use optInt, which gives 0 instead.
        if (jsonObject.has("Revision"))
            _revision = jsonObject.getInt("Revision");
        if (jsonObject.has("FileSize"))
            _filesize = jsonObject.optInt("FileSize");
        if (jsonObject.has("InteractiveSize"))
            _interactivesize = jsonObject.optInt("InteractiveSize");
        if (jsonObject.has("ReadDirection"))
            mReadDirection = jsonObject.optInt("ReadDirection");

        // Platform defaults to 0 through optInt, and isIOS treats only 1 as iOS.
        _sortIndex = jsonObject.optInt("SortIndex", 0);
        _platform = jsonObject.optInt("Platform");
        _hashCode = jsonObject.optString(HASHCODE, "");
        _isSample = jsonObject.optBoolean(ISSAMPLE, false);
        // The single-cover flag defaults to true when its key is missing, unlike the sample flag,
        // which defaults to false.
        _hasSingleCover = jsonObject.optBoolean(HASSINGLECOVER, true);
        _itemCode = jsonObject.optString("ItemCode", "");
        // Formats are appended to the initially empty list in array order; a value that is not an
        // array makes getJSONArray throw.
        if (jsonObject.has(SUPPORTFORMAT)) {
            org.json.JSONArray arrSupportFormat = jsonObject.getJSONArray(SUPPORTFORMAT);
            for (pos = 0; pos < arrSupportFormat.length(); pos++) {
                _listSupportFormat.add(arrSupportFormat.getString(pos));
            }
        }
        _printListPriceCurrency = jsonObject.optString(PRINTLISTPRICECURRENCY);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimpleDateFormat formatterIssueDate = new SimpleDateFormat("yyyy/MM/dd");
        // Both formatters work in UTC, so a yyyy/MM/dd text maps to midnight UTC of that day, the
        // same zone parseToJson uses to format it back.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatterIssueDate.setTimeZone(TimeZone.getTimeZone("UTC"));

        // On a parse failure the stack trace is printed and the issue date field stays null, so
        // parseToJson later leaves out IssueDate.
        try {
            this._issueDate = formatterIssueDate.parse(_issueDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int getContentRevision() {
        return mContentRevision;
    }

    /**
     * Stored as a column and carried in the Parcel; nothing in this class reads it besides the
     * getter.
     */
    public void setContentRevision(int mContentRevision) {
        this.mContentRevision = mContentRevision;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setIsReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public void setDueDate(String _dueDate) {
        this._dueDate = _dueDate;
    }

    public String getDueDate() {
        return _dueDate;
    }

    /**
     * Sets the row this issue points to through its foreign column.
     */
    public void setOrmLib(OrmLib libList) {
        this._listOfOrmLib = libList;
    }

    public OrmLib getLibList() {
        return _listOfOrmLib;
    }

    public void setPricesListString(String _pricesListString) {
        this._pricesListString = _pricesListString;
    }

    public String getPricesListString() {
        return this._pricesListString;
    }

    /**
     * Sets only the live prices; the persisted _pricesListString is left as it was.
     */
    public void setPricesList(PricesList pricesList) {
        this._pricesList = pricesList;
    }

    /**
     * Sets the supported formats as a single string, the form kept in the
     * database.
     *
     * @param _strListSupportFormat
     */
    public void setStringListSupportFormat(String _strListSupportFormat) {
        this._strListSupportFormat = _strListSupportFormat;
    }

    /**
     * Returns the supported formats as stored in the database.
     */
    public String getStringListSupportFormat() {
        return _strListSupportFormat;
    }

    /**
     * Returns the live list itself, so a caller adding to it changes this issue and what
     * isEpubFormat sees.
     */
    public List<String> getListSupportFormat() {
        return _listSupportFormat;
    }

    /**
     * Parses the price list string stored in the database into a PricesList.
     */
    public void parsePriceListToObject() {
        // Does nothing when no string is stored; invalid JSON prints a stack trace and keeps the
        // previous _pricesList.
        if (_pricesListString != null) {
            try {
                org.json.JSONArray priceListJsonArray = new org.json.JSONArray(_pricesListString);
                _pricesList = new PricesList(priceListJsonArray);

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * parse String list support to list format.
     */
    public void parseStringListSupportToList() {
        // Strips square brackets and splits on commas, so "[1,3]" yields "1" and "3", while spaces
        // are kept, so "[1, 3]" yields "1" and " 3". Entries are appended, so a second call adds
        // them again; a null string leaves the list unchanged.
        if (_strListSupportFormat != null) {
            String tmpStr = _strListSupportFormat;
            tmpStr = tmpStr.replace("[", "");
            tmpStr = tmpStr.replace("]", "");
            String arrayTmpLib[] = tmpStr.split(",");
            Collections.addAll(_listSupportFormat, arrayTmpLib);
        }
    }

    public boolean isHasSingleCover() {
        return _hasSingleCover;
    }

    public void setMagazineType(int type) {
        this._magazineType = type;
    }

    public int getMagazineType() {
        return _magazineType;
    }

    public void setMagazineName(String magazineName) {
        this._magazineName = magazineName;
    }

    @Override
    public boolean isSample() {
        return _isSample;
    }

    public void setSample(boolean isSample) {
        _isSample = isSample;
    }

    public void setComplete(boolean isComplete) {
        this._isComplete = isComplete;
    }

    public boolean isCompleteInfo() {
        return _isComplete;
    }

    public String getPrintListPriceCurrency() {
        return _printListPriceCurrency;
    }

    /**
     * Only platform code 1 counts; any other value, including the JSON default 0, returns false.
     */
    public boolean isIOS() {
        if (_platform == 1)
            return true;
        return false;
    }

    /**
     * Writes the key names the JSON constructor reads, so its output can be fed back into that
     * constructor. org.json drops a key whose value is null, and any exception stops the filling
     * and returns the object built so far.
     */
    @Override
    public JSONObject parseToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DueDate", _dueDate);
            jsonObject.put("Code", _magazineIssueCode);
            jsonObject.put("MagazineName", _magazineName);
            jsonObject.put("MagazineType", _magazineType);
            jsonObject.put("IssueName", _issueName);
            jsonObject.put("HeadCode", _headCode);
            jsonObject.put("CoverUrl", _coverUrl);
            jsonObject.put("CoverPath", _coverPath);
            jsonObject.put("Author", _author);
            jsonObject.put("PageCount", _pageCount);
            jsonObject.put("ParentCode", _parentCode);
            if (_pricesList != null)
                jsonObject.put("Prices", _pricesList.parseToJson());
            // Written with Date.toString, unlike IssueDate, which uses the yyyy/MM/dd form below.
            if (_pricesExpire != null)
                jsonObject.put("PricesExpire", _pricesExpire.toString());
            SimpleDateFormat formatterIssueDate = new SimpleDateFormat("yyyy/MM/dd");
            formatterIssueDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (_issueDate != null)
                jsonObject.put("IssueDate", formatterIssueDate.format(_issueDate));
            jsonObject.put("Volume", _volume);
            jsonObject.put("Number", _number);
            jsonObject.put("IsPurchased", _ispurchased);
            jsonObject.put("Revision", _revision);
            jsonObject.put("PrintListPrice", _printPriceList);
            jsonObject.put("Summary", _summary);
            jsonObject.put("Publisher", _publisher);
            jsonObject.put("PrintLength", _printLength);
            jsonObject.put("Category", _category);
            jsonObject.put("SortIndex", _sortIndex);
            jsonObject.put("Platform", _platform);
            jsonObject.put("Hash", _hashCode);
            jsonObject.put(ISSAMPLE, _isSample);
            jsonObject.put("HasSingleCoverPage", _hasSingleCover);
            jsonObject.put("ItemCode", _itemCode);
            // Formats go out as a JSON array, the shape the constructor reads under
            // SupportedMediaFormats.
            org.json.JSONArray formatArr = new org.json.JSONArray();
            for (String format : _listSupportFormat)
                formatArr.put(format);
            jsonObject.put("SupportedMediaFormats", formatArr);
            jsonObject.put("PrintListPriceCurrency", _printListPriceCurrency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the current time on each call rather than a stored value; the same holds for the
     * added-to-library date below.
     */
    @Override
    public Date getIssuePublishDate() {
        return new Date();
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        return new Date();
    }

    public PricesList getPrices() {
        return _pricesList;
    }

    public void setSortIndex(int index) {
        _sortIndex = index;
    }

    public int getSortIndex() {
        return _sortIndex;
    }

    public String getSummary() {
        return _summary;
    }

    public boolean isPurchased() {
        return _ispurchased;
    }

    /**
     * Changing the code changes the primary key that OrmLite uses for this row.
     */
    public void setMagazineIssueCode(String magazineIssueCode) {
        this._magazineIssueCode = magazineIssueCode;
    }

    public String getMagazineIssueCode() {
        return _magazineIssueCode;
    }

    @Override
    public String getName() {
        return _issueName;
    }

    @Override
    public String getMagazineName() {
        return _magazineName;
    }

    @Override
    public String getIssueCode() {
        return _magazineIssueCode;
    }

    /**
     * The interface's magazine code is the head code, while getIssueCode and getMagazineIssueCode
     * both return the issue code.
     */
    @Override
    public String getMagazineCode() {
        return _headCode;
    }

    public void setMagazineCode(String headCode) {
        this._headCode = headCode;
    }

    /**
     * Books show only the magazine name; every other kind joins the magazine and issue names, so
     * "Weekly" and "No. 5" give "Weekly | No. 5".
     */
    @Override
    public String getDisplayTitleReader() {
        if (getKind() == TYPE_BOOK) {
            return _magazineName;
        } else {
            return _magazineName + " | " + _issueName;
        }

    }

    @Override
    public int getMagazineIssueType() {
        return _magazineType;
    }

    public void setIssueName(String issueName) {
        this._issueName = issueName;
    }

    public String getIssueName() {
        return _issueName;
    }

    public void setHeadCode(String headCode) {
        this._headCode = headCode;
    }

    public String getHeadCode() {
        return _headCode;
    }

    @Override
    public String getAuthor() {
        return _author;
    }

    /**
     * Same value as getMagazineType and getMagazineIssueType.
     */
    @Override
    public int getKind() {
        return _magazineType;
    }

    /**
     * The title is the magazine name; the issue name comes from getName.
     */
    @Override
    public String getTitle() {
        return _magazineName;
    }

    /**
     * Sets the cover URL.
     *
     * @param coverPathUrl : Full link address
     */
    public void setCoverUrl(String coverPathUrl) {
        _coverUrl = coverPathUrl;
    }

    public int getPageCount() {
        return _pageCount;
    }

    public String getParentCode() {
        return _parentCode;
    }

    public Date getPricesExpire() {
        return _pricesExpire;
    }

    public String getPublisher() {
        return _publisher;
    }

    public String getPrintlength() {
        return _printLength;
    }

    public String getCategory() {
        return _category;
    }

    /**
     * parseToJson formats this date in UTC as yyyy/MM/dd, so any time of day is not written out.
     */
    public void setIssueDate(Date issueDate) {
        this._issueDate = issueDate;
    }

    /**
     * Issue date; written to JSON in the format yyyy/MM/dd.
     *
     * @see Date
     */
    public Date getIssueDate() {
        return _issueDate;
    }

    @Override
    public String getCoverUrl() {
        return _coverUrl;
    }

    public Bitmap getBitmap() {
        return _bm;
    }

    public void setBitmap(Bitmap bitmap) {
        this._bm = bitmap;
    }

    public void setCoverPath(String coverPath) {
        this._coverPath = coverPath;
    }

    public String getCoverPath() {
        return _coverPath;
    }

    public String getVolume() {
        return _volume;
    }

    public void setIsPurchase(boolean purchased) {
        _ispurchased = purchased;
    }

    public String getNumber() {
        return _number;
    }

    public String getLanguage() {
        return _language;
    }

    public int getTotalIssues() {
        return _totalIssues;
    }

    public String getType() {
        return _type;
    }

    public int getRevision() {
        return _revision;
    }

    public void setRevision(int revision) {
        this._revision = revision;
    }

    /**
     * In memory and in the Parcel only; it starts at 1 and is not stored in the database.
     */
    public void setParentPackCount(int count) {
        _parentPackCount = count;
    }

    public int getParentPackCount() {
        return _parentPackCount;
    }

    public double getPrintListPrice() {
        return _printPriceList;
    }

    public String getHashCode() {
        return _hashCode;
    }

    public void setHashCode(String hashCode) {
        this._hashCode = hashCode;
    }

    public int getRemainingIssues() {
        return _remainingIssues;
    }

    /**
     * True when any listed format equals "3"; otherwise it falls back to the flag set by
     * setIsEpubFormat, which starts false.
     */
    @Override
    public boolean isEpubFormat() {
        for (String format : _listSupportFormat) {
            if (format.equals("3"))
                return true;
        }
        return isEpubFormat;
    }

    /**
     * isGreelaneFormat always returns false, so this is the negation of isEpubFormat.
     */
    public boolean isPDFFormat() {
        return !isGreelaneFormat() && !isEpubFormat();
    }

    @Override
    public boolean isDisney() {
        return false;
    }

    public boolean isGreelaneFormat() {
        return false;
    }

    /**
     * Recomputes mIsInvert from mReadDirection on each call, so a later setReadDirection takes
     * effect at once.
     */
    @Override
    public boolean isInvert() {
        mIsInvert = mReadDirection == 1;
        return mIsInvert;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the exact order the Parcel constructor reads; the cover bitmap goes first through
     * writeParcelable and is written as null when none is set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_bm, flags);
        dest.writeInt(_parentPackCount);
        dest.writeString(_dueDate);
        dest.writeString(_magazineIssueCode);
        dest.writeInt(_magazineType);
        dest.writeString(_printListPriceCurrency);
        dest.writeInt(_sortIndex);
        dest.writeString(_summary);
        dest.writeString(_hashCode);
        dest.writeInt(_platform);
        dest.writeInt(_revision);
        dest.writeString(_publisher);
        dest.writeString(_printLength);
        dest.writeString(_category);
        dest.writeDouble(_printPriceList);
        dest.writeInt(_pageCount);
        dest.writeString(_parentCode);
        dest.writeString(_priceExpireText);
        dest.writeString(_issueDateText);
        dest.writeString(_coverUrl);
        dest.writeString(_coverPath);
        dest.writeString(_volume);
        dest.writeString(_number);
        dest.writeString(_magazineName);
        dest.writeString(_issueName);
        dest.writeString(_headCode);
        dest.writeString(_author);
        dest.writeInt(_remainingIssues);
        dest.writeString(_isbn);
        dest.writeString(_language);
        dest.writeInt(_totalIssues);
        dest.writeString(_type);
        dest.writeString(_pricesListString);
        dest.writeString(_itemCode);
        dest.writeString(_strListSupportFormat);
        dest.writeInt(_filesize);
        dest.writeInt(_interactivesize);
        dest.writeInt(mContentRevision);
        dest.writeInt(oldContentRevision);
        dest.writeString(timestamp);
        dest.writeInt(mReadDirection);
        // The string list goes last, matching createStringArrayList at the end of the Parcel
        // constructor.
        dest.writeStringList(_listSupportFormat);
    }

    public String getItemCode() {
        return _itemCode;
    }

    public void setAuthor(String author) {
        this._author = author;
    }

    /**
     * Filled from the FileSize key by the JSON constructor, 0 when absent, and also stored in the
     * database and the Parcel.
     */
    public int getFilesize() {
        return _filesize;
    }

    public void setFilesize(int filesize) {
        this._filesize = filesize;
    }

    public int getInteractiveSize() {
        return _interactivesize;
    }

    public void setInteractiveSize(int interactivesize) {
        this._interactivesize = interactivesize;
    }

    public int getReadDirection() {
        return mReadDirection;
    }

    public void setReadDirection(int readDirection) {
        this.mReadDirection = readDirection;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getOldContentRevision() {
        return oldContentRevision;
    }

    public void setMustUpdateToServer(boolean mustUpdateToServer) {
        this.mustUpdateToServer = mustUpdateToServer;
    }

    public boolean isMustUpdateToServer() {
        return mustUpdateToServer;
    }

    public void setOldContentRevision(int oldContentRevision) {
        this.oldContentRevision = oldContentRevision;
    }

    /**
     * Codes 0 to 3 map to magazine, book, newspaper and audio; every other code, including -1 and
     * comics 4, maps to BOOK.
     */
    @Override
    public ContentType getContentType() {

        if (getMagazineIssueType() == TYPE_MAGAZINE) {
            return ContentType.MAGAZINE;
        } else if (getMagazineIssueType() == TYPE_BOOK) {
            return ContentType.BOOK;
        } else if (getMagazineIssueType() == TYPE_NEWSPAPER) {
            return ContentType.NEWSPAPER;
        } else if (getMagazineIssueType() == TYPE_AUDIO_BOOKS) {
            return ContentType.AUDIO;
        } else {
            return ContentType.BOOK;
        }

    }

    /**
     * Fallback that isEpubFormat returns only when no listed format equals "3".
     */
    public void setIsEpubFormat(boolean isEpubFormat) {
        this.isEpubFormat = isEpubFormat;
    }

}
