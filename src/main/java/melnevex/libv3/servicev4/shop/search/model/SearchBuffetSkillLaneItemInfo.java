/*
 * Jackson model for one search result entry, with a getter and setter for each field and two
 * converters into display types. toMagazineInfo copies the current values into a new
 * CrossSaleItem. toFeatureItemInfo wraps this object in a BookItemInfo that reads title,
 * description, link and image from it on each call and returns fixed defaults for everything else.
 * Unknown JSON keys are ignored.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleItem;
import melnevex.lib.v3.data.BookItemInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetProductInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchBuffetSkillLaneItemInfo {

  @JsonProperty("isFree")
    private boolean isFree;
  @JsonProperty("product")
    private WidgetProductInfo product;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    /**
     * The JSON key navigationHint maps to the field spelled navigetionHint, and its getter and
     * setter keep that spelling. Renaming the field alone does not change the key.
     */
    @JsonProperty("navigationHint")
    private String navigetionHint;

    public WidgetProductInfo getProduct() {
        return product;
    }

    public void setProduct(WidgetProductInfo product) {
        this.product = product;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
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

    public String getNavigetionHint() {
        return navigetionHint;
    }

    public void setNavigetionHint(String navigetionHint) {
        this.navigetionHint = navigetionHint;
    }

    /**
     * Values are copied once, so later setter calls do not reach the returned item. The product
     * must be non-null, because its id is read for the label.
     */
    public CrossSaleItem toMagazineInfo() {
        CrossSaleItem crossSaleItem = new CrossSaleItem();
        crossSaleItem.setTitle(getTitle());
        // The description becomes the subtitle, and isFree becomes the highlighted flag.
        crossSaleItem.setSubtitle(getDescription());
        crossSaleItem.setImageUrl(getImageUrl());
        crossSaleItem.setHighlighted(isFree());
        // String.valueOf turns the product id into text, e.g. 42 becomes the string "42".
        crossSaleItem.setLabel(String.valueOf(getProduct().getId()));
        // The navigation hint is stored as the category.
        crossSaleItem.setCategory(getNavigetionHint());
        crossSaleItem.setLinkUrl(getLinkUrl());

        return crossSaleItem;
    }
    public BookItemInfo toFeatureItemInfo()
    {
        // Anonymous subclass that keeps a reference to this entry.
        // SearchBuffetSkillLaneItemInfo.this calls the outer getters; without it, the overriding
        // methods would call themselves.
        return new BookItemInfo() {

            @Override
            public String getTitle() {
                return SearchBuffetSkillLaneItemInfo.this.getTitle();
            }

            @Override
            public String getDescription() {
                return SearchBuffetSkillLaneItemInfo.this.getDescription();
            }

            @Override
            public int getConfigurationsBookType() {
                // Book type and rate are fixed at 0 for every converted entry.
                return 0;
            }

            @Override
            public double getRate() {
                return 0;
            }

            // This is not an override, and it discards the rating, so getRate stays 0.
            public void setRating(double newRating) {
            }

            @Override
            public String getHighLightColor() {
                return null;
            }

            @Override
            public String getItemCode() {
                return null;
            }

            // Price is the empty string rather than null, while highlight color, item code,
            // highlight text and save all return null.
            @Override
            public String getPrice() {
                return "";
            }

            @Override
            public boolean isMatureContent() {
                return false;
            }

            @Override
            public boolean getIsGetSample() {
                return false;
            }

            @Override
            public String getHightLightText() {
                return null;
            }

            @Override
            public String getSave() {
                return null;
            }

            @Override
            public String getLinkUrl() {
                return SearchBuffetSkillLaneItemInfo.this.getLinkUrl();
            }

            @Override
            public String getImageUrl() {
                return SearchBuffetSkillLaneItemInfo.this.getImageUrl();
            }
        };
    }

}
