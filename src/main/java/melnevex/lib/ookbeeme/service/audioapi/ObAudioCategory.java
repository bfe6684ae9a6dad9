/*
 * Models an audio category parsed by Jackson: image, link, icon and title strings plus a nested
 * list of sub-categories under the key subCate. Because the nested items are the same type,
 * categories form a tree of any depth, and unknown keys are ignored at every level.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObAudioCategory {

    @JsonProperty("imageUrl")
    private String mImageUrl;
    @JsonProperty("linkUrl")
    private String mLinkUrl;
    @JsonProperty("iconImageUrl")
    private String mIconImageIrl;
    @JsonProperty("title")
    private String mTitle;
    /**
     * Starts empty, so getList() returns an empty list rather than null when subCate is absent
     * from the JSON.
     */
    @JsonProperty("subCate")
    private List<ObAudioCategory> mObAudioCategories = new ArrayList<ObAudioCategory>();

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String mLinkUrl) {
        this.mLinkUrl = mLinkUrl;
    }

    public String getIconImageIrl() {
        return mIconImageIrl;
    }

    public void setIconImageIrl(String mIconImageIrl) {
        this.mIconImageIrl = mIconImageIrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Stores the given list object itself; passing null makes getList() return null.
     */
    public void setList(List<ObAudioCategory> list) {
        this.mObAudioCategories = list;
    }

    public List<ObAudioCategory> getList() {
        return mObAudioCategories;
    }
}
