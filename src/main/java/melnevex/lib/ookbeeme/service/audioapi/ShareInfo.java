/*
 * Jackson (the org.codehaus 1.x API) fills the private fields by their JSON keys after making the
 * object with the no-argument constructor. There are no setters, so the getters only read what the
 * parse left.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * What the catalog gives to share an audio book: its title, a description, the link to its page
 * and its picture. Absent keys stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareInfo {

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("imageUrl")
    private String imageUrl;

    /**
     * Jackson needs a no-argument constructor to make the object before filling it.
     */
    public ShareInfo() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
