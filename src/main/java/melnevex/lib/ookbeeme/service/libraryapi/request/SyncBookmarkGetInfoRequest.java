/*
 * Fetches a UserSyncBookMarkCore with a GET to the given URL, using the caller's token and token
 * version 2. The converted response is returned unchanged, and template errors reach the caller.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkCore;

public class SyncBookmarkGetInfoRequest extends TokenSpiceRequest<UserSyncBookMarkCore> {

    public SyncBookmarkGetInfoRequest(String url, String cacheKey, String authorzieToken) {
        super(url, UserSyncBookMarkCore.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public UserSyncBookMarkCore loadDataFromNetwork() throws Exception {
        UserSyncBookMarkCore userSyncBookMarkCore = getCustomHeaderRest().getForObject(getUrl(), UserSyncBookMarkCore.class);
        return userSyncBookMarkCore;
    }


}
