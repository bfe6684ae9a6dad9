/*
 * Posts a list of removed items and returns the server's ValueBooleanCore reply. The token comes
 * from the melnevex SessionManager at construction. The list is read and copied into an array only
 * when loadDataFromNetwork runs.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class InitSyncLibraryRequest extends TokenSpiceRequest<ValueBooleanCore> {

    /**
     * Kept by reference: a null list throws at send time, and an empty one posts an empty array.
     */
    private List<RemovedItemInfo> listRemoved;
    public InitSyncLibraryRequest(String url, String cacheKey, List<RemovedItemInfo> listRemoved) {
        super(url, ValueBooleanCore.class, cacheKey);
        this.listRemoved = listRemoved;
        setTokenVersion(2);
        setAuthorzieToken(SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The key is sent exactly as written, "RemovedItems", which differs from the lower-case
        // keys used by several other requests here. Passing a presized array lets toArray fill
        // that array instead of allocating a new one.
        map.put("RemovedItems", listRemoved.toArray(new RemovedItemInfo[listRemoved.size()]));
        ValueBooleanCore initSyncCore = getCustomHeaderRest().postForObject(getUrl(), map, ValueBooleanCore.class);
        return initSyncCore;
    }
}
