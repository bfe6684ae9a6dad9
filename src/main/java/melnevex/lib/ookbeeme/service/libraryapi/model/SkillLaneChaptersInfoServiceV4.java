package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

@i_2(ignoreUnknown = true)
public class SkillLaneChaptersInfoServiceV4 implements Serializable {

    @m_2("linkUrl")
    private String linkUrl;

    @m_2("id")
    private String id;

    private String parentID;

    private String parentName;

    private String parentCourseID;

    @m_2("duration")
    private float duration;

    @m_2("name")
    private String name;

    public String getId() {
        return id;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * True only when linkUrl is neither null nor empty.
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
