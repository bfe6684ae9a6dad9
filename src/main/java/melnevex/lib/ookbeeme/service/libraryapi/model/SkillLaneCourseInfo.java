/*
 * Holds one course read from JSON by Jackson 1.x: an integer id, a name and its list of parts.
 * Unknown JSON keys are ignored, and the class offers getters only.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneCourseInfo implements Serializable
{
    @JsonProperty("id") private int id;
    @JsonProperty("name") private String name;
    /**
     * Each element is bound from one entry of the JSON "parts" array; the list stays null when
     * that key is absent.
     */
    @JsonProperty("parts") private List<SkillLanePartsInfoServiceV4> parts;

    public int getId() { return id; }
    public String getName() { return name;   }
    public List<SkillLanePartsInfoServiceV4> getParts() { return parts; }

}
