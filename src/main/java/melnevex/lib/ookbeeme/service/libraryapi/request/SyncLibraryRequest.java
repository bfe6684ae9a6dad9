/*
 * Posts a list of SyncLibraryRequestIncludeAudioInfo items and returns the ValueBooleanCore reply.
 * The token is read from the melnevex SessionManager at construction. The list is copied into an
 * array under "Items" only when loadDataFromNetwork runs.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class SyncLibraryRequest extends TokenSpiceRequest<ValueBooleanCore> {

    /**
     * Kept by reference, so changes made to the list before the request runs are included; a null
     * list throws at send time.
     */
    private List<SyncLibraryRequestIncludeAudioInfo> listSyncLibrary;
    public SyncLibraryRequest(String url, String cacheKey, List<SyncLibraryRequestIncludeAudioInfo> listSyncLibrary) {
        super(url, ValueBooleanCore.class, cacheKey);
        this.listSyncLibrary = listSyncLibrary;
        setTokenVersion(2);
        setAuthorzieToken(SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The key is sent exactly as written, "Items". An empty list yields an empty array, and
        // the presized array is filled in place by toArray.
        map.put("Items", listSyncLibrary.toArray(new SyncLibraryRequestIncludeAudioInfo[listSyncLibrary.size()]));

        ValueBooleanCore syncLibraryCore = getCustomHeaderRest().postForObject(getUrl(), map, ValueBooleanCore.class);
        return syncLibraryCore;
    }
}
