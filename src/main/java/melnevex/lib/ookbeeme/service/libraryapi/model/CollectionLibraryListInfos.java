/*
 * Payload wrapper mapping the JSON "items" array to a list of CollectionLibraryInfo entries.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionLibraryListInfos {

    /**
     * Starts as an empty list, so a response without "items" yields an empty list rather than
     * null, unless setList is given null.
     */
    @JsonProperty("items")
    private List<CollectionLibraryInfo> _list = new ArrayList<>();

    public List<CollectionLibraryInfo> getList() {
        return _list;
    }

    public void setList(List<CollectionLibraryInfo> _list) {
        this._list = _list;
    }

}
