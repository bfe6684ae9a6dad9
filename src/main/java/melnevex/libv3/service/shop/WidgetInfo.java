/*
 * Describes one shop widget as Gson reads it: its display fields, a nested list of child widgets
 * of the same type, and a list of key/value OptionalParams. The rating, "Save", review-count and
 * highlight values come from that OptionalParams list. Their getters scan it for a fixed key and
 * store what they find in a field, which toString also prints. Most string getters turn null into
 * an empty string.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WidgetInfo implements Serializable
{
    private static final long serialVersionUID = 5297679326099715314L;
    /**
     * These are the keys the derived getters search for in OptionalParams. Matching uses equals,
     * so the case and spelling must match the data exactly.
     */
    private static final String AVARAGE_RATEING = "AverageRating";
    private static final String SAVE = "Save";
    private static final String NUMBEROFREVIEW = "NumberOfReview";
    private static final String HIGHTLIGHT_TEXT = "HighlightedText";
    private static final String HIGHTLIGHT_COLOR = "HighlightedColor";

    @SerializedName("Description")
    private String _description;
    @SerializedName("HeadImageUrl")
    private String _headImageUrl;
    @SerializedName("Id")
    private String _id;
    @SerializedName("ImageUrl")
    private String _imageUrl;
    @SerializedName("IsFollow")
    private boolean _isfollow;
    @SerializedName("ItemCode")
    private String _itemCode;
    @SerializedName("ItemType")
    private int _itemType;
    @SerializedName("LinkUrl")
    private String _linkUrl;
    @SerializedName("OrderWidget")
    private int _orderWidget;
    @SerializedName("ParentId")
    private int _parentId;
    @SerializedName("ParentPredefinedId")
    private String _parentPredefinedId;
    @SerializedName("PredefinedId")
    private String _predefinedId;
    @SerializedName("Price")
    private String _price;
    @SerializedName("Title")
    private String _title;
    @SerializedName("Type")
    private int _type;
    @SerializedName("IsMatureContent")
    private boolean isMatureContent;

    /**
     * A JSON null can still replace this empty default, which is why getDefaultSort guards against
     * null.
     */
    @SerializedName("DefaultSort")
    private String _defaultSort = "";
    /**
     * Both lists start empty, so the loops below run zero times when the JSON omits them. A JSON
     * null in the data would instead make the loops throw, and the getters catch that.
     */
    @SerializedName("Subwidgets")
    private List<WidgetInfo> _sublistSubwidgets = new ArrayList<WidgetInfo>();


    @SerializedName("OptionalParams")
    private List<OptionalParams> _sublistOptionalParams = new ArrayList<OptionalParams>();

    /**
     * The value -1 means the rating has not been computed yet. A stored rating of exactly -1 is
     * therefore recomputed on every call.
     */
    private double rate = -1;
    private String _save;
    private String _numberofreview;
    /**
     * These fields are public and act as caches. Null means the lookup has not run, so a value
     * assigned here directly is returned without scanning OptionalParams.
     */
    public String _hightlightText;
    public String _hightlistColor;
    @SerializedName("IsGetSample")
    private boolean _isgetsample;

    public void setIsMatureContent(boolean isMatureContent) {
        this.isMatureContent = isMatureContent;
    }

    public void setLinkUrl(String linkUrl) {
        _linkUrl = linkUrl;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    /**
     * The first call scans the entries in order. A matching "AverageRating" entry is parsed, for
     * example "4.5" gives 4.5, and the loop stops. If parsing throws, the catch keeps the earlier
     * value: 0 if a non-matching entry came first, or -1 if the match was the first entry.
     */
    public double getRate() {

        try {
            if (rate == -1) {
                for (OptionalParams de : _sublistOptionalParams)
                {
                    String key = de.getKey();
                    if (key.equals(AVARAGE_RATEING)) {
                        rate = Double.parseDouble(de.getValue());
                        break;
                    }

                    // This line is reached only for entries that do not match. A list with entries
                    // but no rating key therefore ends at 0, while an empty list leaves -1 and is
                    // scanned again on the next call.
                    rate = 0;
                }
            }
        } catch (Exception e) {

        }

        return rate;
    }

    /**
     * Rescans the list on every call. If the key is missing or an exception occurs, such as a null
     * key, it returns whatever _save already holds, which is null until a match has been found.
     */
    public String getSave() {
        try {
            for (OptionalParams dee : _sublistOptionalParams)
            {
                if (dee.getKey().equals(SAVE)) {
                    _save = dee.getValue();
                    break;
                }

            }
        } catch (Exception e) {

        }

        return _save;
    }

    /**
     * Works the same way as getSave, but for the "NumberOfReview" key and the _numberofreview
     * field.
     */
    public String getNumberofreview() {
        try {
            for (OptionalParams dee : _sublistOptionalParams)
            {
                if (dee.getKey().equals(NUMBEROFREVIEW)) {
                    _numberofreview = dee.getValue();
                    break;
                }

            }
        } catch (Exception e) {

        }

        return _numberofreview;
    }

    /**
     * Looks up the value only once. After the first call the field is non-null, so later changes
     * to OptionalParams are not seen. A missing key, a null value or an exception all store and
     * return "".
     */
    public String getHightLightText() {
        if (_hightlightText != null) {
            return _hightlightText;
        }
        try {
            for (OptionalParams op : _sublistOptionalParams)
            {
                if (op.getKey().equals(HIGHTLIGHT_TEXT)) {
                    _hightlightText = op.getValue();
                    if(_hightlightText == null)
                    {
                        _hightlightText ="";
                    }
                    return _hightlightText;
                }

            }
        } catch (Exception e) {
            _hightlightText = "";
            return _hightlightText;
        }
        _hightlightText = "";
        return _hightlightText;
    }

    /**
     * Caches the value the same way as getHightLightText, and also lowercases a found value, so
     * "#FF00AA" becomes "#ff00aa".
     */
    public String getHighLightColor()
    {
        if (_hightlistColor != null) {
            return _hightlistColor;
        }

        try {
            for (OptionalParams op : _sublistOptionalParams)
            {
                if (op.getKey().equals(HIGHTLIGHT_COLOR)) {
                    _hightlistColor = op.getValue();
                    if(_hightlistColor == null)
                    {
                        _hightlistColor ="";
                    }
                    else
                    {
                        _hightlistColor = _hightlistColor.toLowerCase();
                    }

                    return _hightlistColor;
                }

            }
        } catch (Exception e) {
            _hightlistColor = "";
            return _hightlistColor;
        }
        _hightlistColor = "";
        return _hightlistColor;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    /**
     * Like the other null-guarding getters, this returns "" instead of null. getImageUrl,
     * getLinkUrl, getDescription, getItemCode and getParentPredefinedId return raw values that may
     * be null.
     */
    public String getHeadImageUrl() {
        if(_headImageUrl == null)
        {
            return "";
        }
        return _headImageUrl;
    }

    public String getId()
    {
        if(_id == null)
        {
            return "";
        }
        return _id;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        _imageUrl = imageUrl;
    }

    public boolean getIsFollow() {
        return _isfollow;
    }

    public void setIsFollow(boolean isFollow)
    {
        _isfollow = isFollow;
    }

    public String getItemCode() {
        return _itemCode;
    }

    public int getItemType() {
        return _itemType;
    }

    public String getLinkUrl() {
        return _linkUrl;
    }

    public int getOrderWidget() {
        return _orderWidget;
    }

    public int getParentId() {
        return _parentId;
    }

    public String getParentPredefinedId() {
        return _parentPredefinedId;
    }

    public String getPredefinedId()
    {
        if(_predefinedId == null)
        {
            return "";
        }
        return _predefinedId;
    }

    public String getPrice() {
        if(_price == null)
        {
            return "";
        }
        return _price;
    }

    public String getTitle()
    {
        if(_title == null)
        {
            return "";
        }
        return _title;
    }

    public int getType() {
        return _type;
    }

    public String getDefaultSort() {
        if(_defaultSort == null)
        {
            return "";
        }
        return _defaultSort;
    }

    public boolean getIsGetSample()
    {
        return _isgetsample;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public void setId(String id) {
        _id = id;
    }

    public void setPrice(String price) {
        _price = price;
    }

    /**
     * Returns the list field itself, so any changes a caller makes to it affect this widget and
     * what the derived getters scan.
     */
    public List<WidgetInfo> getSubListSubwidgets() {
        return _sublistSubwidgets;
    }

    public List<OptionalParams> getSublistOptionalParams() {
        return _sublistOptionalParams;
    }

    /**
     * Returns everything after "?id=": "shop?id=42&x=1" gives "42&x=1". Without "?id=", indexOf
     * returns -1, so the start index is 3 and "abcdef" gives "def". A null link throws.
     */
    public String getIdFromLinkURL()
    {
        return getLinkUrl().substring(getLinkUrl().indexOf("?id=")+"?id=".length(),getLinkUrl().length());
    }

    /**
     * Prints the cached fields as they currently stand, so rate may show -1 and the highlight
     * fields null if their getters have not run yet.
     */
    @Override
    public String toString() {
        return "WidgetInfo{" +
                "_hightlightText='" + _hightlightText + '\'' +
                ", _hightlistColor='" + _hightlistColor + '\'' +
                ", _description='" + _description + '\'' +
                ", _headImageUrl='" + _headImageUrl + '\'' +
                ", _id='" + _id + '\'' +
                ", _imageUrl='" + _imageUrl + '\'' +
                ", _isfollow=" + _isfollow +
                ", _itemCode='" + _itemCode + '\'' +
                ", _itemType=" + _itemType +
                ", _linkUrl='" + _linkUrl + '\'' +
                ", _orderWidget=" + _orderWidget +
                ", _parentId=" + _parentId +
                ", _parentPredefinedId='" + _parentPredefinedId + '\'' +
                ", _predefinedId='" + _predefinedId + '\'' +
                ", _price='" + _price + '\'' +
                ", _title='" + _title + '\'' +
                ", _type=" + _type +
                ", _sublistSubwidgets=" + _sublistSubwidgets +
                ", _sublistOptionalParams=" + _sublistOptionalParams +
                ", rate=" + rate +
                ", _save='" + _save + '\'' +
                ", _numberofreview='" + _numberofreview + '\'' +
                ", IsGetSample='" + _isgetsample + '\'' +
                '}';
    }
}
