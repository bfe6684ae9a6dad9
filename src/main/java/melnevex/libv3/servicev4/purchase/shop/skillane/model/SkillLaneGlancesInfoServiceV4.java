/*
 * A Jackson model of a glance point with two strings, an image URL and a caption; unknown keys are
 * ignored and absent ones stay null.
 */
package melnevex.libv3.servicev4.purchase.shop.skillane.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One "at a glance" point of a course detail: an icon and its caption.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneGlancesInfoServiceV4 implements Serializable {

    /**
     * The JSON key is "image", though the field holds its URL.
     */
    @JsonProperty("image")
    private String imageUrl;

    @JsonProperty("name")
    private String name;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
