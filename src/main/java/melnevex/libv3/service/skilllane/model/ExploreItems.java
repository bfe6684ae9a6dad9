package melnevex.libv3.service.skilllane.model;

import com.google.gson.annotations.SerializedName;

/**
 * An explore entry. Name and URLs start as "" but become null if a setter is given null, as
 * toExploreItem can do.
 */
public class ExploreItems {

    @SerializedName("id")
    private int mId;
    @SerializedName("iconUrl")
    private String mIconUrl = "";
    @SerializedName("name")
    private String mName = "";
    @SerializedName("imageUrl")
    private String mImageUrl = "";
    @SerializedName("subcategoryCount")
    private int mSubcategoryCount;
    /**
     * Only set in code; nothing here reads it from JSON by an annotated key.
     */
    private int mImageRes;
    private String linkUrl;


    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getImageRes() {
        return mImageRes;
    }

    public void setImageRes(int mImageRes) {
        this.mImageRes = mImageRes;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    /**
     * Gets the mSubcategoryCount value for this ExploreItems.
     *
     * @return mSubcategoryCount
     */
    public int getmSubcategoryCount() {
        // Stays 0 unless the JSON carried "subcategoryCount"; items built by toExploreItem never
        // set it.
        return mSubcategoryCount;
    }

    /**
     * Gets the mIconUrl value for this ExploreItems.
     *
     * @return mIconUrl
     */
    public String getmIconUrl() {
        return mIconUrl;
    }

    /**
     * Gets the mId value for this ExploreItems.
     *
     * @return mId
     */
    public int getmId() {
        return mId;
    }

    /**
     * Gets the mImageUrl value for this ExploreItems.
     *
     * @return mImageUrl
     */
    public String getmImageUrl() {
        return mImageUrl;
    }

    /**
     * Gets the mName value for this ExploreItems.
     *
     * @return mName
     */
    public String getmName() {
        return mName;
    }

    /**
     * Returns the fixed text "title" whatever mName holds.
     */
    public String getDisplayText(){
        return "title";
    }

}
