/*
 * Retrieves a UserSyncLastPageCore with a GET to the given URL, using the caller's token and token
 * version 2. The result is whatever the template converts from the response body, and errors are
 * not caught here.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;

public class SyncLatestPageGetInfoRequest extends TokenSpiceRequest<UserSyncLastPageCore> {

    public SyncLatestPageGetInfoRequest(String url, String cacheKey, String authorzieToken) {
        super(url, UserSyncLastPageCore.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public UserSyncLastPageCore loadDataFromNetwork() throws Exception {
        UserSyncLastPageCore object = getCustomHeaderRest().getForObject(getUrl(), UserSyncLastPageCore.class);
        return object;
    }
}
