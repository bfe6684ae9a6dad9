/*
 * Gson-bound explore widget holding an icon, image, link and title, with converters to the two
 * display models that ListSkillLaneExplore builds. Each converter returns a new object on every
 * call.
 */
package melnevex.libv3.service.skilllane.model;

import com.google.gson.annotations.SerializedName;

import melnevex.libv3.service.shop.WidgetInfo;

public class SkillLaneExplore {

    @SerializedName("iconImageUrl")
    private String iconImageUrl;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("linkUrl")
    private String linkUrl;

    @SerializedName("title")
    private String title;

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Copies four fields, so the id, subcategory count and image resource stay 0. A null title or
     * URL replaces the empty-string defaults in ExploreItems with null.
     */
    public ExploreItems toExploreItem(){
        ExploreItems exploreItems = new ExploreItems();
        exploreItems.setIconUrl(getIconImageUrl());
        exploreItems.setImageUrl(getImageUrl());
        exploreItems.setName(getTitle());
        exploreItems.setLinkUrl(getLinkUrl());
        return exploreItems;
    }

    /**
     * The widget image comes from iconImageUrl, not imageUrl, and the description is always the
     * empty string.
     */
    public WidgetInfo toWidgetItem(){
        WidgetInfo widgetInfo = new WidgetInfo();
        widgetInfo.setTitle(getTitle());
        widgetInfo.setDescription("");
        widgetInfo.setImageUrl(getIconImageUrl());
        widgetInfo.setLinkUrl(getLinkUrl());
        return  widgetInfo;
    }
}
