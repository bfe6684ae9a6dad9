/*
 * Top-level wrapper for a category response. Its only content is the subCate list of
 * ObAudioCategory, which starts empty, so a missing key gives an empty list rather than null.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObListAudioCategory {
    @JsonProperty("subCate")
    private List<ObAudioCategory> _list = new ArrayList<ObAudioCategory>();

    public void setList(List<ObAudioCategory> list) {
        this._list = list;
    }

    public List<ObAudioCategory> getList() {
        return _list;
    }
}
