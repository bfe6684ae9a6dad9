/*
 * Carries one boolean read from the JSON key value; if that key is absent, getValue returns false.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioGeneralInfo {

    @JsonProperty("value")
    private boolean _value;

    public boolean getValue() {
        return _value;
    }
}
