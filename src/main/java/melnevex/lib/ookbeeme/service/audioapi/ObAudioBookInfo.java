/*
 * Models one audio-book entry, or a widget holding a nested list of entries, as read from JSON;
 * fields are bound by Gson @SerializedName keys, and the class-level Jackson annotation skips
 * unknown keys. Besides plain accessors, it derives display values. Price strings combine the free
 * flag, the integer price or an attached PriceInfo with the currency. The numeric id and the
 * in-app link are parsed out of linkUrl.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PriceInfo;
import melnevex.lib.app.StorageConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObAudioBookInfo implements Serializable{

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Defaults to an empty string, as do category, publisher, audioSaleDate, description and
     * title, so a missing key leaves "" rather than null when the object is built through the
     * implicit no-arg constructor.
     */
    @SerializedName("authorName")
    private String autherName = "";
    @SerializedName("category")
    private String category = "";
    @SerializedName("publisher")
    private String publisher = "";
    @SerializedName("coverUrl")
    private String coverUrl;
    @SerializedName("samepleFileUrl")
    private String samepleFileUrl;
    @SerializedName("format")
    private String format;
    @SerializedName("language")
    private String language;
    @SerializedName("isFree")
    private boolean isFree;
    @SerializedName("saleDate")
    private String audioSaleDate = "";
    @SerializedName("price")
    private int price;
    @SerializedName("description")
    private String description = "";
    @SerializedName("googlePlayProductId")
    private String googlePlayProductId;
    @SerializedName("appStoreProductId")
    private String appStoreProductId;
    @SerializedName("paysBuyProductId")
    private String paysbuyProductId;
    @SerializedName("title")
    private String title="";
    @SerializedName("total")
    private int total;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("linkUrl")
    private String linkUrl;
    @SerializedName("isHighlighted")
    private boolean isHightLighted;
    @SerializedName("highlightedText")
    private String highlightedText;
    @SerializedName("highlightedColor")
    private String highlightedColor;
    @SerializedName("navigationHint")
    private String navigationHint;
    @SerializedName("iconImageUrl")
    private String iconImageUrl;
    @SerializedName("orderId")
    private int orderId;
    @SerializedName("rank")
    private int rank;
    @SerializedName("type")
    private int type;
    @SerializedName("widgetsIncluded")
    private boolean widgetsIncluded;
    @SerializedName("currency")
    private  String strCurreney;

    /**
     * Also carries a Jackson name, because Jackson would otherwise derive the property name
     * matureContent from the isMatureContent() getter.
     */
    @SerializedName("isMatureContent")
    @org.codehaus.jackson.annotate.JsonProperty("isMatureContent")
    private  boolean isMatureContent;

    public boolean getWidgetsIncluded() {
        return widgetsIncluded;
    }

    public int getType() {
        return type;
    }

    /**
     * A null value becomes an empty string, so callers can use the result without a null check;
     * getPaysbuyProductId and getGooglePlayProductId follow the same rule.
     */
    public String getIconImageUrl() {
        if (iconImageUrl ==null) return "";
        return iconImageUrl;
    }

    public int getOrderId() {
        return orderId;
    }

    /**
     * Nested widgets and mPriceInfo are printed through their own toString, so a long widget list
     * makes this string long.
     */
    @Override
    public String toString() {
        return "ObAudioBookInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", autherName='" + autherName + '\'' +
                ", category='" + category + '\'' +
                ", publisher='" + publisher + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", samepleFileUrl='" + samepleFileUrl + '\'' +
                ", format='" + format + '\'' +
                ", language='" + language + '\'' +
                ", isFree=" + isFree +
                ", audioSaleDate='" + audioSaleDate + '\'' +
                ", price=" + price +
                ", description='" + description + '\'' +
                ", googlePlayProductId='" + googlePlayProductId + '\'' +
                ", appStoreProductId='" + appStoreProductId + '\'' +
                ", paysbuyProductId='" + paysbuyProductId + '\'' +
                ", title='" + title + '\'' +
                ", total=" + total +
                ", imageUrl='" + imageUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", navigationHint='" + navigationHint + '\'' +
                ", widgets=" + widgets +
                ", iconImageUrl='" + iconImageUrl + '\'' +
                ", orderId=" + orderId +
                ", type=" + type +
                ", widgetsIncluded=" + widgetsIncluded +
                ", googlePrice='" + googlePrice + '\'' +
                ", googleMicroPrice=" + googleMicroPrice +
                ", mPriceInfo=" + mPriceInfo +
                ", isActiveSample=" + isActiveSample +
                '}';
    }

    /**
     * Returns the same list as getWidgets(); setList replaces that list object rather than adding
     * to it.
     */
    public List<ObAudioBookInfo> getList() {
        return widgets;
    }

    public void setList(List<ObAudioBookInfo> list) {
        this.widgets = list;
    }

    /**
     * Holds the nested entries of a widget row. It starts empty, so getList() gives an empty list
     * rather than null when the key is absent and the no-arg constructor ran.
     */
    @SerializedName("widgets")
    private List<ObAudioBookInfo> widgets = new ArrayList<ObAudioBookInfo>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthorName(String authorName) {
        this.autherName = authorName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Example: linkUrl "/app/x/audio/123" gives "123" and so 123. A null link or "/" yields
     * "empty", and so does any non-numeric last segment, so parseInt throws NumberFormatException.
     * The id field written by setId is not read here.
     */
    public int getId() {
        // The id is taken from the last path segment of the link URL
        return Integer.parseInt(getAudioIdFromLinkUrl());
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getName() {
        return name;
    }

    public String getAuthorName() {
        return autherName;
    }

    public String getCategory() {
        return category;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSamepleFileUrl() {
        return samepleFileUrl;
    }

    public String getFormat() {
        return format;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getAudioSaleDate() {
        return audioSaleDate;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Uses the integer price field, e.g. 120 gives "120 " followed by the currency; a null
     * currency prints as "null".
     */
    public String getPriceTextCoverPrice ()
    {
        return getPrice() + " " + getCurrency();
    }

    /**
     * Free entries return "Free" at once. Otherwise a nonzero PriceInfo price is formatted with
     * two decimals in the default locale plus the currency, e.g. 35.5 becomes "35.50 " and the
     * currency. A null PriceInfo or a zero price gives "N/A".
     */
    public String getPriceTextDigitalPrice() {
        if (isFree() == true)
            return "Free";

        String result = "N/A";
        if (getPaysbuyOldPriceInfo() != null) {
            if (getPaysbuyOldPriceInfo().getPrice() != 0.00) {
                return String.format("%.2f", getPaysbuyOldPriceInfo().getPrice()) + " " + getCurrency();
            }
        }

        return result;
    }

    /**
     * Same Free and N/A rules as getPriceTextDigitalPrice. A nonzero price is shown through
     * PriceInfo's own getPriceText(), and no currency is appended here.
     */
    public String getPriceTextDigitalPriceForShopingCart() {
        if (isFree() == true)
            return "Free";

        String result = "N/A";
        if (getPaysbuyOldPriceInfo() != null) {
            if (getPaysbuyOldPriceInfo().getPrice() == 0.00)
            {   return result;
            }
            return getPaysbuyOldPriceInfo().getPriceText();
        }

        return  result ;
    }


    public String getDescription() {
        return description;
    }

    public List<ObAudioBookInfo> getWidgets() {
        return widgets;
    }

    public int getTotal() {
        return total;
    }

    public String getPaysbuyProductId() {
        if (paysbuyProductId == null) return "";
        return paysbuyProductId;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getGooglePlayProductId() {
        if (googlePlayProductId == null) return "";
        return googlePlayProductId;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Links already in the /app/ form pass through unchanged. Any other link is rebuilt as
     * /app/<StorageConfig.appName>/audio/<id>, using the text after "?id=". A null linkUrl throws
     * NullPointerException.
     */
    public String getUsableLinkURL() {
        String result = "";
        if (getLinkUrl().contains("/app/") == true)
            result = getLinkUrl();
        else {
            String id = getIdFromOldSchemeLinkBanner();
            result = "/app/" + StorageConfig.appName + "/audio/" + id;
        }
        return result;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isHightLighted() {
        return isHightLighted;
    }

    public String getHighLightText() {
        return highlightedText;
    }

    public String getHighLightColor() { return highlightedColor; }

    public String getNavigationHint() {
        return navigationHint;
    }

    private String googlePrice;
    private double googleMicroPrice;

    private boolean isActiveSample = false;

    public void setActiveSample(boolean variable) { isActiveSample = variable; }

    public boolean isActiveSample() { return isActiveSample; }

    public String getGooglePrice() {
        return googlePrice;
    }

    public void setGooglePrice(String googlePrice) {
        this.googlePrice = googlePrice;
    }

    public double getGoogleMicroPrice() {
        return googleMicroPrice;
    }

    public void setGoogleMicroPrice(double googleMicroPrice) {
        this.googleMicroPrice = googleMicroPrice;
    }

    /**
     * split drops trailing empty parts, so "a/b/" yields "b". "/" splits to an empty array, and
     * the caught index error leaves "empty"; a null link does the same through the caught
     * NullPointerException.
     */
    public String getAudioIdFromLinkUrl() {
        String result = "empty";
        try {
            String[] test = linkUrl.split("/");
            result = test[test.length - 1];

        } catch (Exception e) {

        }

        return result;

    }

    /**
     * Starts as a new PriceInfo, so the price-text methods see a non-null object unless
     * setPaysbuyPriceInfo(null) was called.
     */
    PriceInfo mPriceInfo = new PriceInfo();

    public PriceInfo getPaysbuyOldPriceInfo() { return mPriceInfo; }
    public void setPaysbuyPriceInfo(PriceInfo value) { mPriceInfo = value; }

    public int getRank() {
        return rank;
    }

    public String getCurrency() {
        return strCurreney;
    }

    /**
     * Takes everything after the first "?id=": "banner?id=42" gives "42", and "x?id=42&y=1" gives
     * "42&y=1". Without the marker, indexOf returns -1 and the start becomes 3, so "abcdef" gives
     * "def".
     */
    public String getIdFromOldSchemeLinkBanner() {
        return getLinkUrl().substring(getLinkUrl().indexOf("?id=") + ("?id=").length(), getLinkUrl().length());
    }

    public boolean isMatureContent() { return isMatureContent; }


}
