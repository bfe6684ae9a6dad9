/*
 * Serializable cross-sale entry. Title, subtitle, image and link URLs, permission level and audio
 * id map to JSON keys of the same name. Highlighted, category, label, badge and featured have no
 * JSON annotation and are set through their setters.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CrossSaleItem implements Serializable {
    @JsonProperty("title")
    private String title;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("permissionLevel")
    private int permissionLevel = -1;
    @JsonProperty("audioId")
    private int audioId;

    private boolean highlighted;
    private String category;
    private String label;
    private String badge;
    private boolean featured;

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Writes the same field as setSubtitle, so the two calls are interchangeable.
     */
    public void setSubtitleValue(String value){
        subtitle = value;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
}
