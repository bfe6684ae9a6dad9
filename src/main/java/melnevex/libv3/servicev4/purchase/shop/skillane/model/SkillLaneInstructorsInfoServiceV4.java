/*
 * Jackson model for one SkillLane instructor, read through getters only. Its keys mix camelCase
 * names such as firstName with the snake_case highlight_desc, and unknown keys are ignored.
 */
package melnevex.libv3.servicev4.purchase.shop.skillane.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneInstructorsInfoServiceV4 implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("biography")
    private String biography;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("highlight_desc")
    private String highlightDesc;

    @JsonProperty("image")
    private String image;

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImage() {
        return image;
    }

    public String getHighlightDesc() {
        return highlightDesc;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getBiography() {
        return biography;
    }

    /**
     * Joins first and last name with one space, e.g. Ann and Lee give Ann Lee. Both must be
     * non-null, because String.concat throws NullPointerException on null.
     */
    public String getDisplayName() {
        return firstName.concat(" ").concat(lastName);
    }
}
