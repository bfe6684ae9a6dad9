/*
 * Jackson binding for a cross-sale audio entry; unknown keys are ignored and a missing audioId
 * reads as 0.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioCrossSaleInfo {
    @JsonProperty("audioId")
    private int audioId;

    public int getAudioId() {
        return audioId;
    }
}
