/*
 * Holds the store data for one magazine issue or book and moves it between JSON and Java fields.
 * The JSON constructor reads a server record, requiring most keys and defaulting the optional
 * ones. parseMagazineIssueInfoToJson writes the fields back under the same keys, so its output
 * reads back through that constructor as long as the required fields are non-null. The
 * supported-format list comes either from the JSON array or from a bracketed string stored with
 * setStringListSupportFormat and then split by parseStringListSupportToList. Many other fields are
 * plain state changed through setters, and the cover bitmap lives only in memory.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import melnevex.lib.api.PriceParser;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson skips unknown properties instead of failing when it maps this class; the hand-written
 * JSON constructor below does not rely on this.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopMagazineIssueInfo {
    // support media format
    private static final String SUPPORTFORMAT = "SupportedMediaFormats";
    /**
     * These key names are shared by the JSON constructor and parseMagazineIssueInfoToJson, so both
     * sides read and write the same fields.
     */
    private static final String PRINTLISTPRICECURRENCY = "PrintListPriceCurrency";
    private static final String HASSINGLECOVER = "HasSingleCoverPage";
    private static final String ISSAMPLE = "IsSample";
    private static final String HASHCODE = "Hash";

    public static final int TYPE_MAGAZINE = 0;
    public static final int TYPE_BOOK = 1;

    /**
     * Raw format text, expected in the form [a,b]. It becomes list entries only when
     * parseStringListSupportToList runs.
     */
    private String _strListSupportFormat;

    /**
     * Created at declaration so the JSON constructor and parseStringListSupportToList can append
     * to it directly. Neither clears it first, so entries accumulate across calls.
     */
    private List<String> _listSupportFormat = new ArrayList<String>();
    private PageInfo[] _pageInfo;
    private String _magazineIssueCode;
    private String _magazineName;
    private String _issueName;
    private String _headCode;
    private String _author;
    private int _pageCount;
    private String _parentCode;
    private List<PriceInfo> _prices;
    private String _pricesListString;
    private String _coverUrl;
    private String _coverPath;
    private String _volume;
    private String _number;
    private boolean _ispurchased;
    /**
     * No constructor sets this, so every object starts at 1 until setParentPackCount changes it.
     */
    private int _parentPackCount = 1;
    /**
     * In-memory cover image. parseMagazineIssueInfoToJson does not write it, so it is lost on a
     * JSON round trip.
     */
    private Bitmap _bm;
    private int _revision;
    private double _printPriceList;
    private String _summary;
    private String _publisher;
    private String _printLength;
    private String _category;
    /**
     * Null when the IssueDate text fails to parse with the yyyy/MM/dd pattern, and for objects
     * built without JSON.
     */
    private Date _issueDate;
    private Date _pricesExpire;
    private String _priceExpireText;
    private boolean _isSample;
    private boolean _hasSingleCover;
    private String _printListPriceCurrency;
    private String _issueDateText;
    /**
     * Read with optInt, so a missing Platform key gives 0; isIOS compares this value with 1.
     */
    private int _platform;
    private String _hashCode;
    private boolean _isComplete;

    private boolean _isFetchedFormcache;

    private int _totalIssues;
    private String _isbn;
    private String _language;
    private String _type;

    // sort index
    private int _sortIndex;

    private int _remainingIssues;

    private String _authorLink;
    private String _publisherLink;
    private String _country;
    private double _fileSize;
    private double _interactiveSize;
    private String _primaryCategoryName;
    private String _secondaryCategoryName;
    private String _primaryCategoryLink;
    private String _secondaryCategoryLink;
    private int _bestSellerPrimaryCateRank;
    private int _bestSellerSecondaryCateRank;
    private int _bestSellerRank;
    private String _melnevexSaleDate;
    private int _supportInteractiveImage;
    private int _supportInteractiveVideo;
    private int _supportInteractiveAudio;
    private int _magazineType;

    /**
     * Leaves every field at its default, including a null issue date and an empty format list.
     */
    public ShopMagazineIssueInfo() {
    }

    public ShopMagazineIssueInfo(String code) {
        _magazineIssueCode = code;
    }

    /**
     * getString, getInt, getBoolean, getDouble and getJSONArray throw JSONException when their key
     * is missing or cannot be converted. That makes MagazineName, Code, IssueName, HeadCode,
     * PageCount, ParentCode, IssueDate, IsPurchased, PrintListPrice, Publisher, PrintLength,
     * Summary, Category and SupportedMediaFormats required, while opt calls and has checks cover
     * the rest.
     */
    public ShopMagazineIssueInfo(JSONObject jsonData) throws JSONException {
        _magazineName = jsonData.getString("MagazineName");
        _magazineIssueCode = jsonData.getString("Code");
        _issueName = jsonData.getString("IssueName");
        _headCode = jsonData.getString("HeadCode");
        _author = jsonData.optString("Author");
        _pageCount = jsonData.getInt("PageCount");
        _parentCode = jsonData.getString("ParentCode");
        new PriceParser();
        if (jsonData.has("PricesExpire")) {
            jsonData.getString("PricesExpire");
        }
        String issueDateText = jsonData.getString("IssueDate");
        // org.json returns the text null for a JSON null value, so that text is replaced with a
        // fixed fallback date before parsing.
        if (issueDateText.equals("null")) {
            issueDateText = "2011/07/01";
        }

        // CoverUrl, CoverPath, Volume and Number each stay null when absent, because every read is
        // guarded by has.
        if (jsonData.has("CoverUrl")) {
            _coverUrl = jsonData.getString("CoverUrl");
        }
        if (jsonData.has("CoverPath")) {
            _coverPath = jsonData.getString("CoverPath");
        }
        if (jsonData.has("Volume")) {
            _volume = jsonData.getString("Volume");
        }
        if (jsonData.has("Number")) {
            _number = jsonData.getString("Number");
        }
        _ispurchased = jsonData.getBoolean("IsPurchased");
        _printPriceList = jsonData.getDouble("PrintListPrice");
        _publisher = jsonData.getString("Publisher");
        _printLength = jsonData.getString("PrintLength");
        _summary = jsonData.getString("Summary");
        _category = jsonData.getString("Category");

        // Both formatters use UTC, so an issue date parses to midnight UTC whatever the device
        // time zone is. Creating local instances on each call also avoids sharing a
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat pricesExpireFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimpleDateFormat issueDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        pricesExpireFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        issueDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // A parse failure is only logged and leaves _issueDate null, so callers of getIssueDate
        // must handle null.
        try {
            _issueDate = issueDateFormat.parse(issueDateText);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        if (jsonData.has("Revision")) {
            _revision = jsonData.getInt("Revision");
        }
        // optInt returns 0 for a missing key, so records without SortIndex or Platform get 0.
        _sortIndex = jsonData.optInt("SortIndex");
        _platform = jsonData.optInt("Platform");

        // A missing Hash gives an empty string rather than null. IsSample defaults to false and
        // HasSingleCoverPage to true when they are absent.
        _hashCode = jsonData.optString(HASHCODE);
        _isSample = jsonData.optBoolean(ISSAMPLE, false);
        _hasSingleCover = jsonData.optBoolean(HASSINGLECOVER, true);

        // Each entry is read with getString, so numeric entries become their text form: 3 becomes
        // "3", which is what isEpubFormat compares against.
        JSONArray jsonArr = jsonData.getJSONArray(SUPPORTFORMAT);
        for (int index = 0; index < jsonArr.length(); index++) {
            _listSupportFormat.add(jsonArr.getString(index));
        }

        _printListPriceCurrency = jsonData.optString(PRINTLISTPRICECURRENCY);
    }

    public void setPricesListString(String prices) {
        _pricesListString = prices;
    }

    public String getPricesListString() {
        return this._pricesListString;
    }

    /**
     * Only stores the text; call parseStringListSupportToList afterwards to add its entries to the
     * format list.
     */
    public void setStringListSupportFormat(String str) {
        this._strListSupportFormat = str;
    }

    public String getStringListSupportFormat() {
        return this._strListSupportFormat;
    }

    /**
     * Returns the live list, so changes made by a caller show up in isEpubFormat and in the JSON
     * output.
     */
    public List<String> getListSupportFormat() {
        return this._listSupportFormat;
    }

    public void parsePriceListToObject() {
        // Intentionally does nothing.
    }

    /**
     * Strips every [ and ] and splits the rest on commas, appending each piece to the existing
     * list: "[1,3]" adds "1" and "3". Pieces are not trimmed, so "[1, 3]" adds " 3". "[]" adds one
     * empty entry, because splitting an empty string returns a single element. A null string
     * leaves the list unchanged.
     */
    public void parseStringListSupportToList() {
        if (_strListSupportFormat != null) {
            String format = _strListSupportFormat.replace("[", "");
            format = format.replace("]", "");

            String[] arrStr = format.split(",");

            if (arrStr != null) {
                for (String str : arrStr) {
                    _listSupportFormat.add(str);
                }
            }
        }
    }

    public boolean isHasSingleCover() {
        return _hasSingleCover;
    }

    public void setMagazineType(int magazineType) {
        this._magazineType = magazineType;
    }

    public int getPlatform() {
        return this._platform;
    }

    public int getMagazineType() {
        return this._magazineType;
    }

    public String getIsbn() {
        return this._isbn;
    }

    public void setMagazineName(String magazineName) {
        this._magazineName = magazineName;
    }

    public void setSample(boolean sample) {
        this._isSample = sample;
    }

    public boolean isSample() {
        return this._isSample;
    }

    public void setComplete(boolean complete) {
        this._isComplete = complete;
    }

    public boolean isCompleteInfo() {
        return this._isComplete;
    }

    public String getPrintListPriceCurrency() {
        return this._printListPriceCurrency;
    }

    /**
     * Compares against platform value 1, so the 0 given to a record without Platform is never
     * treated as iOS.
     */
    public boolean isIOS() {
        return this._platform == 1;
    }

    /**
     * org.json's put drops a key whose value is null, so a null required field such as
     * MagazineName yields JSON that the constructor rejects. CoverUrl and the bitmap are not
     * written. A JSONException is logged, and the partly filled object is still returned by the
     * final return.
     */
    public JSONObject parseMagazineIssueInfoToJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("Code", _magazineIssueCode);
            jsonData.put("MagazineName", _magazineName);
            jsonData.put("IssueName", _issueName);
            jsonData.put("HeadCode", _headCode);
            jsonData.put("Author", _author);
            jsonData.put("PageCount", _pageCount);
            jsonData.put("ParentCode", _parentCode);
            if (_pricesExpire != null) {
                jsonData.put("PricesExpire", _pricesExpire.toString());
            }

            // Uses the same yyyy/MM/dd pattern and UTC zone as the constructor, so a parsed date
            // formats back to the text it came from.
            SimpleDateFormat issueDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            issueDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A missing date is written as JSON null, which the JSON constructor reads back as its
            // fallback date.
            jsonData.put("IssueDate", _issueDate == null ? JSONObject.NULL : issueDateFormat.format(_issueDate));
            jsonData.put("CoverPath", _coverPath);
            jsonData.put("Volume", _volume);
            jsonData.put("Number", _number);
            jsonData.put("IsPurchased", _ispurchased);
            jsonData.put("Revision", _revision);
            jsonData.put("PrintListPrice", _printPriceList);
            jsonData.put("Summary", _summary);
            jsonData.put("Publisher", _publisher);
            jsonData.put("PrintLength", _printLength);
            jsonData.put("Category", _category);
            jsonData.put("SortIndex", _sortIndex);
            jsonData.put("Platform", _platform);
            jsonData.put(HASHCODE, _hashCode);

            jsonData.put(ISSAMPLE, _isSample);
            jsonData.put(HASSINGLECOVER, _hasSingleCover);

            // Rebuilt from the list on every call, so entries added by
            // parseStringListSupportToList are written as strings alongside the ones that came
            // from JSON.
            JSONArray jsonArr = new JSONArray();

            for (String item : _listSupportFormat) {
                jsonArr.put(item);
            }

            jsonData.put(SUPPORTFORMAT, jsonArr);
            jsonData.put(PRINTLISTPRICECURRENCY, _printListPriceCurrency);

            return jsonData;
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return jsonData;
    }

    public void setSortIndex(int sortIndex) {
        _sortIndex = sortIndex;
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

    public String getMagazineIssueCode() {
        return _magazineIssueCode;
    }

    public String getMagazineName() {
        return _magazineName;
    }

    public void setIssueName(String issueName) {
        _issueName = issueName;
    }

    public String getIssueName() {
        return _issueName;
    }

    public void setHeadCode(String headCode) {
        _headCode = headCode;
    }

    public String getHeadCode() {
        return _headCode;
    }

    public String getAuthor() {
        return _author;
    }

    public void setCoverUrl(String url) {
        _coverUrl = url;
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

    public Date getIssueDate() {
        return _issueDate;
    }

    public String getCoverUrl() {
        return _coverUrl;
    }

    public Bitmap getBitmap() {
        return _bm;
    }

    public void setBitmap(Bitmap bitmap) {
        _bm = bitmap;
    }

    public void setCoverPath(String path) {
        _coverPath = path;
    }

    public String getCoverPath() {
        return _coverPath;
    }

    public String getVolume() {
        return _volume;
    }

    public void setIsPurchase(boolean ispurchase) {
        _ispurchased = ispurchase;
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
        _revision = revision;
    }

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
        _hashCode = hashCode;
    }

    public int getRemainingIssues() {
        return _remainingIssues;
    }

    /**
     * Scans the format list for an entry exactly equal to "3". Spacing matters, so " 3" does not
     * match, and an empty list returns false.
     */
    public boolean isEpubFormat() {
        for (String str : _listSupportFormat) {
            if (str.equals("3")) {
                return true;
            }
        }

        return false;
    }

    public boolean isFetchedFormcache() {
        return this._isFetchedFormcache;
    }

    public String getAuthorLink() {
        return _authorLink;
    }

    public String getPublisherLink() {
        return _publisherLink;
    }

    public String getCountry() {
        return _country;
    }

    public double getFileSize() {
        return _fileSize;
    }

    public double getInteractiveSize() {
        return _interactiveSize;
    }

    public String getPrimaryCategoryName() {
        return _primaryCategoryName;
    }

    public String getSecondaryCategoryName() {
        return _secondaryCategoryName;
    }

    public String getPrimaryCategoryLink() {
        return _primaryCategoryLink;
    }

    public String getSecondaryCategoryLink() {
        return _secondaryCategoryLink;
    }

    public int getBestSellerPrimaryCateRank() {
        return _bestSellerPrimaryCateRank;
    }

    public int getBestSellerSecondaryCateRank() {
        return _bestSellerSecondaryCateRank;
    }

    public int getBestSellerRank() {
        return _bestSellerRank;
    }

    public String getMelnevexSaleDate() {
        return _melnevexSaleDate;
    }

    public int getSupportInteractiveImage() {
        return _supportInteractiveImage;
    }

    public int getSupportInteractiveVideo() {
        return _supportInteractiveVideo;
    }

    public int getSupportInteractiveAudio() {
        return _supportInteractiveAudio;
    }

}
