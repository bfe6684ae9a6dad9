/*
 * Jackson target for a magazine library response: the items array becomes a list of
 * GetMagazineLibraryInfo and lastestSyncLibrary is kept as text. Unknown keys are ignored.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListGetMagazineLibrary {

    @JsonProperty("lastestSyncLibrary")
    private String lastestSyncLibrary;

    @JsonProperty("items")
    private List<GetMagazineLibraryInfo> _list;

    /**
     * The list starts empty, so getList returns null only after setList(null) or an explicit null
     * in the JSON.
     */
    public ListGetMagazineLibrary() {
        this._list = new ArrayList<GetMagazineLibraryInfo>();
    }

    public String getLastestSyncLibrary() {
        return lastestSyncLibrary;
    }

    public void setLastestSyncLibrary(String lastestSyncLibrary) {
        this.lastestSyncLibrary = lastestSyncLibrary;
    }

    public List<GetMagazineLibraryInfo> getList() {
        return _list;
    }

    public void setList(List<GetMagazineLibraryInfo> items) {
        this._list = items;
    }
}
