/*
 * Models one magazine in a catalog and moves it between three forms: a JSONObject read by the JSON
 * constructor, a JSONObject written by parseToJson, and an Android Parcel handled by writeToParcel
 * and CREATOR. The JSON forms carry the latest issue, subscriptions, revision, hash and sort index
 * along with the text and price fields. The Parcel form carries only code, name, summary,
 * description, cover path and price. Nested issue and subscription objects convert themselves
 * through their own JSON constructor or parseToJson.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.api.JsonConvertException;
import melnevex.lib.api.SubscriptionParser;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineInfo implements Parcelable {
    private boolean isFectch;
    private static final String MAGAZINECODE = "Code";
    private static final String MAGAZINENAME = "Name";
    private static final String SUMMARY = "Summary";
    private static final String DESCRIPTION = "Description";
    private static final String COVERURL = "CoverUrl";
    private static final String COVERPATH = "CoverPath";
    private static final String REALPRICE = "RealPrice";
    private static final String MAGAZINEISSUECOUNT = "MagazineIssueCount";
    private static final String LATESTISSUE = "LatestIssue";
    private static final String SUBSCRIPTIONS = "Subscriptions";
    public static final Parcelable.Creator<MagazineInfo> CREATOR = new Parcelable.Creator<MagazineInfo>() {

        // Reads values in exactly the order writeToParcel writes them, with the code going first
        // through the constructor. A change to one method must be mirrored in the other, or every
        // later field shifts. Fields outside the parcel come back as null, 0 or an empty
        // subscription list.
        @Override
        public MagazineInfo createFromParcel(Parcel source) {
            //read data from source
            MagazineInfo result = new MagazineInfo(source.readString());
            result._magazineName = source.readString();
            result._summary = source.readString();
            result._description = source.readString();
            result._coverPath = source.readString();
            result._realPrice = source.readDouble();
            return result;
        }

        @Override
        public MagazineInfo[] newArray(int size) {
            return new MagazineInfo[size];
        }
    };
    private static final String REVISION = "Revision";
    private static final String HASH = "Hash";
    private static final String SORTINDEX = "SortIndex";
    private String _coverPath;
    private String _coverUrl;
    private String _magazineCode;
    private String _magazineName;
    private String _summary;
    private String _description;
    private String _isbn;
    private int _magazineIssueCount;
    private String _realPriceCurrency;
    private double _realPrice;
    private MagazineIssueInfo _latestIssueInfo;
    /**
     * Starts as an empty list, so the object still holds a list when subscription parsing fails or
     * no setter runs.
     */
    private List<SubscriptionInfo> _subscriptionInfo = new ArrayList<>();
    private ShopMagazineIssueInfo _lastestV3Info;
    private int _revision;
    private String _hash;
    private String _hashExpire;
    private String _language;
    private int _sortIndex;

    public MagazineInfo(String magazineCode) {
        _magazineCode = magazineCode;

    }

    public MagazineInfo() {

    }

    /**
     * Name, summary and description are read unconditionally. A JSONException from any of these reads, or
     * from the issue count, price or revision, propagates and no object is returned.
     */
    public MagazineInfo(JSONObject obj) throws JSONException {
        _magazineCode = obj.getString(MAGAZINECODE);
        _magazineName = obj.getString(MAGAZINENAME);
        _summary = obj.getString(SUMMARY);
        _description = obj.getString(DESCRIPTION);
        // Cover URL, cover path, hash and sort index are read only when the obj.has check passes.
        // Otherwise they keep null or 0.
        if (obj.has(COVERURL)) {
            _coverUrl = obj.getString(COVERURL);
        }
        if (obj.has(COVERPATH)) {
            _coverPath = obj.getString(COVERPATH);
        }

        _realPrice = obj.getDouble(REALPRICE);
        _magazineIssueCount = obj.getInt(MAGAZINEISSUECOUNT);
        // A missing or non-object latest-issue key also throws here, so the nested
        // MagazineIssueInfo is always built when construction succeeds.
        _latestIssueInfo = new MagazineIssueInfo(obj.getJSONObject(LATESTISSUE));
        SubscriptionParser subscriptionParser = new SubscriptionParser();
        try {
            // The parser is given the whole object re-serialized as text and picks the
            // subscription array by key. When it raises JsonConvertException, the error is logged
            // and the list keeps its empty initial value.
            _subscriptionInfo = subscriptionParser.parseArray(obj.toString(), SUBSCRIPTIONS);
        } catch (JsonConvertException ex) {
            Log.e("JsonConvertException", "subscription in magazine");
        }
        _revision = obj.getInt(REVISION);
        if (obj.has(HASH)) {
            _hash = obj.getString(HASH);
        }
        if (obj.has(SORTINDEX)) {
            _sortIndex = obj.getInt(SORTINDEX);
        }
    }

    public void setSortIndex(int index) {
        _sortIndex = index;
    }

    public int getSortIndex() {
        return _sortIndex;
    }

    public void setHash(String hash) {
        _hash = hash;
    }

    public String getHesh() {
        return _hash;
    }

    /**
     * Any JSONException is swallowed, so the result may hold only the keys written before the failure. Cover
     * URL is never written, so rebuilding through the JSONObject constructor leaves it null.
     */
    public JSONObject parseToJson() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put drops the key when the value is null, so a null hash or cover path is
            // simply absent from the output. The JSON constructor then leaves such a field null
            // through its has checks. A null code, name, summary or description is also absent,
            // which makes that constructor throw on read-back.
            obj.put(MAGAZINECODE, _magazineCode);
            obj.put(MAGAZINENAME, _magazineName);
            obj.put(SUMMARY, _summary);
            obj.put(DESCRIPTION, _description);
            obj.put(COVERPATH, _coverPath);
            obj.put(REALPRICE, _realPrice);
            obj.put(MAGAZINEISSUECOUNT, _magazineIssueCount);
            // When _latestIssueInfo is null, the latest issue key is not written.
            if (_latestIssueInfo != null) {
                obj.put(LATESTISSUE, _latestIssueInfo.parseToJson());
            }
            obj.put(SUBSCRIPTIONS, parseSubscriptionToJson());
            obj.put(REVISION, _revision);
            obj.put(HASH, _hash);
            obj.put(SORTINDEX, _sortIndex);
        } catch (JSONException ex) {

        }
        return obj;
    }

    /**
     * Converts each subscription in list order, and an empty list yields an empty array. The list
     * must be non-null here, because size is called on it directly.
     */
    private JSONArray parseSubscriptionToJson() {
        int size = _subscriptionInfo.size();
        JSONArray array = new JSONArray();
        for (int i = 0; i < size; i++) {
            JSONObject json = _subscriptionInfo.get(i).parseToJson();
            array.put(json);
        }
        return array;
    }

    public void setCoverPath(String path) {
        _coverPath = path;
    }

    public String getCoverPath() {
        return _coverPath;
    }

    public void setCoverUrl(String url) {
        _coverUrl = url;
    }

    public String getCoverUrl() {
        return _coverUrl;
    }


    public String getDescription() {
        return _description;
    }

    public String getSummary() {
        return _summary;
    }

    public String getMagazineName() {
        return _magazineName;
    }

    public String getMagazineCode() {
        return _magazineCode;
    }

    public double getRealPrice() {
        return _realPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_magazineCode);
        dest.writeString(_magazineName);
        dest.writeString(_summary);
        dest.writeString(_description);
        dest.writeString(_coverPath);
        dest.writeDouble(_realPrice);
    }

    /**
     * Allocates a direct buffer of height times bytes per row and copies the bitmap's pixels into
     * it. For example, a bitmap 100 rows high with 400 bytes per row gets a 40,000-byte buffer.
     */
    ByteBuffer copyToBuffer(Bitmap bmp) {
        ByteBuffer b = ByteBuffer.allocateDirect(bmp.getHeight() * bmp.getRowBytes());
        bmp.copyPixelsToBuffer(b);
        return b;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through
     * getSubscriptionInfo and parseToJson.
     */
    public void setSubscription(List<SubscriptionInfo> subInfo) {
        _subscriptionInfo = subInfo;
    }

    public List<SubscriptionInfo> getSubscriptionInfo() {
        return _subscriptionInfo;
    }

    public void setLastedMagazineIsssueInfo(MagazineIssueInfo info) {
        _latestIssueInfo = info;
    }

    public MagazineIssueInfo getLastedMagazineIssueInfo() {
        return _latestIssueInfo;
    }

    public ShopMagazineIssueInfo getLastedV3ShopMagazineIssueInfo() {
        return _lastestV3Info;
    }

    public void setMagazineCode(String code) {
        _magazineCode = code;
    }

    public void setMagazineName(String name) {
        _magazineName = name;
    }

    public void setSummary(String value) {
        _summary = value;
    }

    public void setDescription(String value) {
        _description = value;
    }

    public void setMagazineIssueCount(int value) {
        _magazineIssueCount = value;
    }

    public void setRealPrice(double value) {
        _realPrice = value;
    }


}
