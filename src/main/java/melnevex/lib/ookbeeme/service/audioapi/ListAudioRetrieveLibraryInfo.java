/*
 * Holds the JSON response body whose "items" array is read into a list of audio library entries;
 * unknown keys in the response are ignored.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListAudioRetrieveLibraryInfo {
    /**
     * Starts as an empty list, so a response without "items" leaves it empty rather than null.
     */
    @JsonProperty("items")
    private List<AudioRetrieveLibraryInfo> _list = new ArrayList<>();

    public void setList(List<AudioRetrieveLibraryInfo> list) {
        this._list = list;
    }

    public List<AudioRetrieveLibraryInfo> getList() {
        return this._list;
    }
}
