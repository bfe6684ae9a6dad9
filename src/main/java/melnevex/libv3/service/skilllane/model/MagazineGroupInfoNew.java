/*
 * Describes one display group parsed by Jackson, with a title, icon, locale, link and a list of
 * items. It also has fields without JsonProperty: the SkillLane flag, explore items, SkillLane
 * items, a sort link and a banner flag. getListMagazine is the central read: when the SkillLane
 * flag is set it builds CrossSaleItem entries from skillLaneItem, and otherwise it returns the
 * parsed items. To switch a group to SkillLane mode, call setSkillLane(true) and fill
 * setSkillLaneItem, since the flag alone yields an empty list from the default.
 */
package melnevex.libv3.service.skilllane.model;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleItem;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetSkillLaneItemInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineGroupInfoNew {

    @JsonProperty("iconImageUrl")
    private String iconUrlImage;

    @JsonProperty("displayText")
    private String displayText;

    @JsonProperty("localeId")
    private String localieId;

    private String sortLinkUrl;
    private boolean isSkillLane;

    public void setSkillLane(boolean isSkillLane) {
        this.isSkillLane = isSkillLane;
    }

    public String getSortLinkUrl() {
        return sortLinkUrl;
    }

    public void setSortLinkUrl(String sortLinkUrl) {
        this.sortLinkUrl = sortLinkUrl;
    }

    @JsonProperty("items")
    private List<CrossSaleItem> listMagazine = new ArrayList<CrossSaleItem>();

    private boolean _isBanner;

    public void setLocalieId(String localieId) {
        this.localieId = localieId;
    }

    public String getLocalieId() {
        return localieId;
    }

    public void setIconImageUrl(String iconImageUrl) {
        iconUrlImage = iconImageUrl;
    }

    public void setDisplayText(String displayTextStr) {
        this.displayText = displayTextStr;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setListMagazineInfo(List<CrossSaleItem> listMagazine) {
        this.listMagazine = listMagazine;
    }

    public List<? extends CrossSaleItem> getListMagazine() {
        // SkillLane groups build their items from the widget list instead of the parsed items
        if(isSkillLane){
            List<CrossSaleItem> list = new ArrayList<CrossSaleItem>();
            for(int i=0;i<skillLaneItem.size();i++){
                CrossSaleItem cItem = new CrossSaleItem();
                cItem.setFeatured(false);
                cItem.setTitle(skillLaneItem.get(i).getTitle());
                cItem.setLinkUrl(skillLaneItem.get(i).getLinkUrl());
                cItem.setImageUrl(skillLaneItem.get(i).getImageUrl());
                cItem.setSubtitle(skillLaneItem.get(i).getDescription());
                cItem.setLabel(String.valueOf(skillLaneItem.get(i).getProduct().getId()));
                list.add(cItem);
            }
            return list;
        }else
            return listMagazine;
    }

    private List<ExploreItems> exploreitems =new ArrayList<ExploreItems>();

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("linkName")
    private String linkName;

    /**
     * Parsed as an untyped Object and has no getter here.
     */
    @JsonProperty("localisedObjects")
    private Object localiedObject;

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkName() {
        return linkName;
    }

    public boolean isSkillLane() {
        return isSkillLane;
    }

    public List<ExploreItems> getList() {
        return exploreitems;
    }

    private List<SearchBuffetSkillLaneItemInfo> skillLaneItem = new ArrayList<SearchBuffetSkillLaneItemInfo>();

    public List<SearchBuffetSkillLaneItemInfo> getSkillLaneItem() {
        return skillLaneItem;
    }

    public void setSkillLaneItem(List<SearchBuffetSkillLaneItemInfo> skillLaneItem) {
        this.skillLaneItem = skillLaneItem;
    }

    public void setList(List<ExploreItems> exploreitems) {
        this.exploreitems = exploreitems;
    }

    /**
     * The banner flag can only be set; nothing here clears it.
     */
    public void setToBannerType() {
        _isBanner = true;
    }

    public boolean isBanner() {
        return _isBanner;
    }

    public String getIconImageUrl() {
        return iconUrlImage;
    }
}
