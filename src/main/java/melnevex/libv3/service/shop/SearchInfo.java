/*
 * Holds one search result entry that Jackson reads from JSON, ignoring unknown fields. Each field
 * is bound to a JSON key by its annotation, and every field has both a getter and a setter, so an
 * entry can be built or changed in code as well as parsed. Most values, including some that look
 * numeric or boolean, are kept as plain strings with no conversion.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchInfo implements Serializable {

    @JsonProperty(value = "DefaultSort")
    private String DefaultSort;
    @JsonProperty(value = "Description")
    private String Description;
    @JsonProperty(value = "HeadImageUrl")
    private String HeadImageUrl;
    @JsonProperty(value = "Id")
    private String Id;
    @JsonProperty(value = "ImageUrl")
    private String ImageUrl;
    /**
     * Kept as a string, not a boolean, so it holds whatever text the JSON gives; the
     * mature-content flag below is a real boolean.
     */
    @JsonProperty(value = "isFollow")
    private String isFollow;
    @JsonProperty(value = "ItemCode")
    private String ItemCode;
    /**
     * The only int field; its values are not interpreted anywhere in this class.
     */
    @JsonProperty(value = "ItemType")
    private int ItemType;
    @JsonProperty(value = "LinkUrl")
    private String LinkUrl;
    /**
     * Typed as a String, not as this package's OptionalParams class, so no key and value objects
     * are built from it.
     */
    @JsonProperty(value = "OptionalParams")
    private String OptionalParams;
    @JsonProperty(value = "OrderWidget")
    private String OrderWidget;
    @JsonProperty(value = "ParentId")
    private String ParentId;
    /**
     * The JSON key is ParentPredefinedId, but the field and its accessors are spelled
     * ParendPredefinedId; callers must use the accessor names exactly as they stand.
     */
    @JsonProperty(value = "ParentPredefinedId")
    private String ParendPredefinedId;
    /**
     * The JSON key is PredefinedId, while the field and its accessors are spelled PredefiendId.
     */
    @JsonProperty(value = "PredefinedId")
    private String PredefiendId;
    /**
     * Kept as text, unlike the double in PriceInfo, so no numeric parsing happens here.
     */
    @JsonProperty(value = "Price")
    private String Price;
    /**
     * A single string, not a list of sub-widgets.
     */
    @JsonProperty(value = "Subwidgets")
    private String Subwidgets;
    @JsonProperty(value = "Title")
    private String Title;
    @JsonProperty(value = "TitleLC")
    private String TitleLC;
    @JsonProperty(value = "WidgetCacheId")
    private String WidgetCacheId;
    /**
     * Bound to the key IsGetSample. It is read with getIsGetSample and written with
     * set_isgetsample, which is named after the field.
     */
    @JsonProperty(value = "IsGetSample")
    private boolean _isgetsample;
    /**
     * Its getter is named isMatureContent rather than using a get prefix, and this value does not
     * appear in toString.
     */
    @JsonProperty(value = "IsMatureContent")
    private boolean isMatureContent;

    public String getDefaultSort() {
        return DefaultSort;
    }

    public String getDescription() {
        return Description;
    }

    public String getHeadImageUrl() {
        return HeadImageUrl;
    }

    public String getId() {
        return Id;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public int getItemType() {
        return ItemType;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public String getOptionalParams() {
        return OptionalParams;
    }

    public String getOrderWidget() {
        return OrderWidget;
    }

    public String getParentId() {
        return ParentId;
    }

    public String getParendPredefinedId() {
        return ParendPredefinedId;
    }

    public String getPredefiendId() {
        return PredefiendId;
    }

    public String getPrice() {
        return Price;
    }

    public String getSubwidgets() {
        return Subwidgets;
    }

    public String getTitle() {
        return Title;
    }

    public String getTitleLC() {
        return TitleLC;
    }

    public String getWidgetCacheId() {
        return WidgetCacheId;
    }

    public boolean getIsGetSample() {
        return _isgetsample;
    }

    @Override
    public String toString() {
        // Labels the text SearchBookInfo and puts quotes around every value, including the int
        // ItemType and the boolean IsGetSample.
        return "SearchBookInfo{" +
                "DefaultSort='" + DefaultSort + '\'' +
                ", Description='" + Description + '\'' +
                ", HeadImageUrl='" + HeadImageUrl + '\'' +
                ", Id='" + Id + '\'' +
                ", ImageUrl='" + ImageUrl + '\'' +
                ", isFollow='" + isFollow + '\'' +
                ", ItemCode='" + ItemCode + '\'' +
                ", ItemType='" + ItemType + '\'' +
                ", LinkUrl='" + LinkUrl + '\'' +
                ", OptionalParams='" + OptionalParams + '\'' +
                ", OrderWidget='" + OrderWidget + '\'' +
                ", ParentId='" + ParentId + '\'' +
                ", ParendPredefinedId='" + ParendPredefinedId + '\'' +
                ", PredefiendId='" + PredefiendId + '\'' +
                ", Price='" + Price + '\'' +
                ", Subwidgets='" + Subwidgets + '\'' +
                ", Title='" + Title + '\'' +
                ", TitleLC='" + TitleLC + '\'' +
                ", WidgetCacheId='" + WidgetCacheId + '\'' +
                ", IsGetSample='" + _isgetsample + '\'' +
                '}';
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    /**
     * The setters assign their values without checks, and every String field accepts null.
     */
    public void setDefaultSort(String defaultSort) {
        DefaultSort = defaultSort;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setHeadImageUrl(String headImageUrl) {
        HeadImageUrl = headImageUrl;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public void setItemType(int itemType) {
        ItemType = itemType;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public void setOptionalParams(String optionalParams) {
        OptionalParams = optionalParams;
    }

    public void setOrderWidget(String orderWidget) {
        OrderWidget = orderWidget;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }

    public void setParendPredefinedId(String parendPredefinedId) {
        ParendPredefinedId = parendPredefinedId;
    }

    public void setPredefiendId(String predefiendId) {
        PredefiendId = predefiendId;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public void setSubwidgets(String subwidgets) {
        Subwidgets = subwidgets;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setTitleLC(String titleLC) {
        TitleLC = titleLC;
    }

    public void setWidgetCacheId(String widgetCacheId) {
        WidgetCacheId = widgetCacheId;
    }

    public void set_isgetsample(boolean _isgetsample) {
        this._isgetsample = _isgetsample;
    }

    public void setIsMatureContent(boolean isMatureContent) {
        this.isMatureContent = isMatureContent;
    }
}
