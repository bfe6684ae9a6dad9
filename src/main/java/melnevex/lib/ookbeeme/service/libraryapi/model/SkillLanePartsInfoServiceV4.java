/*
 * Describes one part of a course, which Jackson 1.x binds from the JSON keys position, id,
 * chapters, name and course_id. Every scalar is kept as a String, even position and course_id, and
 * only getters are offered.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLanePartsInfoServiceV4 implements Serializable {
    @JsonProperty("position") private String position;
    @JsonProperty("id") private String id;
    @JsonProperty("chapters") private List<SkillLaneChaptersInfoServiceV4> chapters;
    @JsonProperty("name") private String name;
    @JsonProperty("course_id") private String course_id;

    public String getPosition()
    {
        return position;
    }

    public String getId()
    {
        return id;
    }

    public List<SkillLaneChaptersInfoServiceV4> getChapters()
    {
        return chapters;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The getter name differs from the JSON key, so course_id is exposed as getCourseID.
     */
    public String getCourseID()
    {
        return course_id;
    }
}
