/*
 * Holds a content revision number parsed from the JSON key contentRevision, which stays 0 when the
 * key is absent.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RevisionInfo {

    @JsonProperty
    private int contentRevision = 0;

    public int getContentRevision() {
        return this.contentRevision;
    }
}
