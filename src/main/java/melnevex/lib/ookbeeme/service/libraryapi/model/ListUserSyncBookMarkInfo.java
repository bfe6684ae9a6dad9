/*
 * Jackson target for a list of bookmark sync entries read from the items JSON array; unknown keys
 * are ignored, and the list starts empty so getList is non-null unless set to null.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListUserSyncBookMarkInfo {

    @JsonProperty("items")
    private List<UserSyncBookMarkInfo> _list;

    public ListUserSyncBookMarkInfo() {
        this._list = new ArrayList<UserSyncBookMarkInfo>();
    }

    public List<UserSyncBookMarkInfo> getList() {
        return _list;
    }

    public void setList(List<UserSyncBookMarkInfo> userSyncBookMarkInfos) {
        this._list = userSyncBookMarkInfos;
    }
}
