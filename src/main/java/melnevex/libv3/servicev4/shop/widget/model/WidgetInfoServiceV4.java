/*
 * One shop widget parsed from JSON, with article, publisher, category, display, highlight and
 * store product fields plus nested child widgets of the same type. Almost every field is filled
 * only by deserialization and read through getters; recycleViewType and linkUrl are the only
 * fields with setters. toWidgetInfo turns an instance into the WidgetInfo model that
 * WidgetInfoListServiceV4 hands out.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.WidgetInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetInfoServiceV4 implements Serializable {

    @SerializedName("articleId")
    private String articleId;

    @SerializedName("publisherId")
    private String publisherId;

    @SerializedName("publisherName")
    private String publisherName;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("coverUrl")
    private String coverUrl;

    @SerializedName("linkUrl")
    private String linkUrl;

    @SerializedName("sortLinkUrl")
    private String sortLinkUrl;

    /**
     * Both booleans read false when the payload omits their keys.
     */
    @SerializedName("isMatureContent")
    private boolean isMatureContent;

    @SerializedName("isFree")
    private boolean isFree;

    @SerializedName("primaryCategoryId")
    private String primaryCategoryId;

    @SerializedName("primaryCategoryName")
    private String primaryCategoryName;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("highlightedText")
    private String highlightedText;

    @SerializedName("highlightedColor")
    private String highlightedColor;

    private int recycleViewType = -1;

    /**
     * Has the same type as this class, so widgets nest as deep as the payload does.
     * getSubWidgetList returns this list itself, so a caller's changes to it alter this object.
     */
    @SerializedName("widgets")
    private List<WidgetInfoServiceV4> widgets = new ArrayList<>();

    /**
     * Kept as a string, unlike the boolean isMatureContent and isFree, so it holds whatever text
     * the payload sends.
     */
    @SerializedName("isHighlighted")
    private String isHighlighted;

    @SerializedName("type")
    private int type;

    /**
     * The JSON keys "OrderWidget" and "Id" are capitalised, and Gson matches names
     * case-sensitively. A payload using "orderWidget" or "id" would leave these fields at 0 and
     * null.
     */
    @SerializedName("OrderWidget")
    private int orderWidget;

    @SerializedName("Id")
    private String id;

    @SerializedName("navigationHint")
    private String navigationHint;

    @SerializedName("appStoreProductId")
    private String appStoreProductId;

    @SerializedName("appStoreOnePriceProductId")
    private String appStoreOnePriceProductId;

    @SerializedName("googlePlayProductId")
    private String googlePlayProductId;

    /**
     * Nested product object; it stays null when the payload has no "product" key.
     */
    @SerializedName("product")
    private WidgetProductInfo product;

    /**
     * Has no initializer, so getOtherPaymentMethods returns null, not an empty list, when the
     * payload omits the array.
     */
    @SerializedName("otherPaymentMethods")
    private List<OtherPaymentMethodInfo> otherPaymentMethodInfos;


    public String getArticleId() {
        return articleId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public int getRecycleViewType() {
        return recycleViewType;
    }

    public void setRecycleViewType(int recycleViewType) {
        this.recycleViewType = recycleViewType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getSortLinkUrl() {
        return sortLinkUrl;
    }

    public String getTitle() {
        return title;
    }

    public List<WidgetInfoServiceV4> getSubWidgetList() {
        return widgets;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getNavigationHint() {
        return navigationHint;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getAppStoreOnePriceProductId() {
        return appStoreOnePriceProductId;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    public String getGooglePlayProductId() {
        return googlePlayProductId;
    }

    public String getIsHighlighted() {
        return isHighlighted;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getDescription() {
        return description;
    }

    public int getOrderWidget() {
        return orderWidget;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public WidgetProductInfo getProduct() {
        return product;
    }

    public List<OtherPaymentMethodInfo> getOtherPaymentMethods() {
        return otherPaymentMethodInfos;
    }

    /**
     * Replaces the parsed link; toWidgetInfo copies whatever value is set here.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Copies only the title, id and linkUrl. The follow and mature flags are always false and the
     * price is always the text "0.00", whatever this widget's isMatureContent or product fields
     * hold. Child widgets are not converted.
     */
    public WidgetInfo toWidgetInfo() {
        WidgetInfo w = new WidgetInfo();
        w.setTitle(getTitle());
        w.setId(getId());
        w.setIsFollow(false);
        w.setIsMatureContent(false);
        w.setLinkUrl(getLinkUrl());
        w.setPrice("0.00");
        return w;
    }
}
