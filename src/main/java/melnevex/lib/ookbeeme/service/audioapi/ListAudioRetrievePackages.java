/*
 * Holds the JSON response body whose "data" array is read into a list of audio package entries;
 * unknown keys in the response are ignored.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListAudioRetrievePackages {
    /**
     * Starts as an empty list, so a response without "data" leaves it empty rather than null.
     */
    @JsonProperty("data")
    private List<AudioRetrievePackagesInfo> _list = new ArrayList();

    public void setList(List<AudioRetrievePackagesInfo> list) {
        this._list = list;
    }

    public List<AudioRetrievePackagesInfo> getList() {
        return this._list;
    }
}
