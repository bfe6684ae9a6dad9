/*
 * Posts library changes for audio items. The constructor captures the item list and the
 * authorization details. loadDataFromNetwork wraps the items in an Items array, POSTs it and
 * returns the parsed ValueBooleanCore. The list is stored by reference and only turned into an
 * array when the request runs, so later changes to it are included.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class SyncLibraryAudioRequest extends  TokenSpiceRequest<ValueBooleanCore>{

    private List<SyncLibraryAudioRequestInfo> listSyncLibrary;

    public SyncLibraryAudioRequest(String url,String accessToken, List<SyncLibraryAudioRequestInfo> list) {
        super(url, ValueBooleanCore.class,accessToken);
        setTokenVersion(2);
        listSyncLibrary = list;
        // Reads the token from the current session user while the request is being built, so a
        // session with a user and a token must already exist; otherwise the chained calls throw
        // NullPointerException.
        setAuthorzieToken(SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("Items", listSyncLibrary.toArray(new SyncLibraryAudioRequestInfo[listSyncLibrary.size()]));
        return getCustomHeaderRest().postForObject(getUrl(), bodyMap,ValueBooleanCore.class);
    }
}
