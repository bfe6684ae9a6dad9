/*
 * Holds one string read from the JSON key eTag, exposed through getmEtag and setmEtag; any other
 * key in the object is ignored.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObAudioHeader {

    @JsonProperty("eTag")
    String mEtag;

    public String getmEtag() {
        return mEtag;
    }

    public void setmEtag(String mEtag) {
        this.mEtag = mEtag;
    }
}
