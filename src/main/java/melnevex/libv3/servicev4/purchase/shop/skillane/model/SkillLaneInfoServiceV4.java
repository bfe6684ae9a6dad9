package melnevex.libv3.servicev4.purchase.shop.skillane.model;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

/**
 * Course detail. Prices are kept as strings in three separate fields, iosPrice, androidPrice and
 * price, each read from its own key.
 */
@i_2(ignoreUnknown = true)
public class SkillLaneInfoServiceV4 implements Serializable {

    @m_2("id")
    private String id;

    @m_2("ios_price")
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

    @m_2("price")
    private String price;

    @m_2("description")
    private String description;

    public String getName() {
        return name;
    }

    @m_2("name")
    private String name;

    public String getFbShareImage() {
        return fbShareImage;
    }

    @m_2("fb_share_img")
    private String fbShareImage;

    /**
     * Lists remain null, not empty, unless the payload sets them.
     */
    @m_2("parts")
    private List<SkillLanePartsInfoServiceV4> parts;

    public List<SkillLanePartsInfoServiceV4> getParts() {
        return parts;
    }

    @m_2("android_price")
    private String androidPrice;

    public String getAndroidPrice() {
        return androidPrice;
    }

    public List<SkillLaneInstructorsInfoServiceV4> getInstructors() {
        return instructors;
    }

    @m_2("instructors")
    private List<SkillLaneInstructorsInfoServiceV4> instructors;

    public String getHighlightImage() {
        return highlightImage;
    }

    @m_2("highlight_img")
    private String highlightImage;

    public List<SkillLaneGlancesInfoServiceV4> getGlances() {
        return glances;
    }


    @m_2("glances")
    private List<SkillLaneGlancesInfoServiceV4> glances;

    public String getPreviewImage() {
        return previewImage;
    }

    @m_2("preview_image")
    private String previewImage;

    public String getPreviewVideo() {
        return previewVideo;
    }

    @m_2("preview_video")
    private String previewVideo;

    public boolean isDisableIntro() {
        return disableIntro;
    }

    /**
     * Primitive booleans stay false when their key is absent.
     */
    @m_2("disable_intro")
    private boolean disableIntro;

    /**
     * This key is camelCase while the others here are snake_case. Keys must match the payload
     * exactly.
     */
    @m_2("isFree")
    private boolean isFree;

    public boolean isFree(){return isFree;}
}
