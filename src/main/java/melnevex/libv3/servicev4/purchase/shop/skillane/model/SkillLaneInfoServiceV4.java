/*
 * Jackson model for one SkillLane course detail. Each field takes the JSON key named in its
 * @JsonProperty, such as android_price or fb_share_img, and is exposed through a getter with no
 * setter, so values come only from deserialization. Parts, instructors and glances nest as lists
 * of their own model types.
 */
package melnevex.libv3.servicev4.purchase.shop.skillane.model;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so extra server fields do not
 * break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneInfoServiceV4 implements Serializable {

    @JsonProperty("id")
    private String id;

    /**
     * The iOS, Android and generic prices are all kept as the server's strings, with no numeric
     * parsing.
     */
    @JsonProperty("ios_price")
    private String iosPrice;

    public String getId() {
        return id;
    }

    public String getIosPrice() {
        return iosPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    @JsonProperty("price")
    private String price;

    @JsonProperty("description")
    private String description;

    public String getName() {
        return name;
    }

    @JsonProperty("name")
    private String name;

    public String getFbShareImage() {
        return fbShareImage;
    }

    @JsonProperty("fb_share_img")
    private String fbShareImage;

    @JsonProperty("parts")
    private List<SkillLanePartsInfoServiceV4> parts;

    public List<SkillLanePartsInfoServiceV4> getParts() {
        return parts;
    }

    @JsonProperty("android_price")
    private String androidPrice;

    public String getAndroidPrice() {
        return androidPrice;
    }

    public List<SkillLaneInstructorsInfoServiceV4> getInstructors() {
        return instructors;
    }

    @JsonProperty("instructors")
    private List<SkillLaneInstructorsInfoServiceV4> instructors;

    public String getHighlightImage() {
        return highlightImage;
    }

    @JsonProperty("highlight_img")
    private String highlightImage;

    public List<SkillLaneGlancesInfoServiceV4> getGlances() {
        return glances;
    }


    @JsonProperty("glances")
    private List<SkillLaneGlancesInfoServiceV4> glances;

    public String getPreviewImage() {
        return previewImage;
    }

    @JsonProperty("preview_image")
    private String previewImage;

    public String getPreviewVideo() {
        return previewVideo;
    }

    @JsonProperty("preview_video")
    private String previewVideo;

    public boolean isDisableIntro() {
        return disableIntro;
    }

    /**
     * A missing disable_intro or isFree key leaves the boolean false, and a missing list key
     * leaves that list null.
     */
    @JsonProperty("disable_intro")
    private boolean disableIntro;

    @JsonProperty("isFree")
    private boolean isFree;

    public boolean isFree(){return isFree;}
}
