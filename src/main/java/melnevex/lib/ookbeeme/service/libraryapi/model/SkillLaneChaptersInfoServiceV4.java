/*
 * Chapter entry read from JSON with an id, a name, a float duration and an optional preview link.
 * The parent ID, parent name and parent course ID have setters so callers can attach the enclosing
 * section and course after parsing.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneChaptersInfoServiceV4 implements Serializable {

    @JsonProperty("linkUrl")
    private String linkUrl;

    /**
     * Here the id is text, unlike the int id on the streaming URL type.
     */
    @JsonProperty("id")
    private String id;

    private String parentID;

    private String parentName;

    private String parentCourseID;

    @JsonProperty("duration")
    private float duration;

    @JsonProperty("name")
    private String name;

    public String getId() {
        return id;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * A preview exists only when linkUrl is neither null nor empty.
     */
    public boolean isHavePreview(){
        return !TextUtils.isEmpty(linkUrl );
    }

    public String getName() {
        return name;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentCourseID() {
        return parentCourseID;
    }

    public void setParentCourseID(String parentCourseID) {
        this.parentCourseID = parentCourseID;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
