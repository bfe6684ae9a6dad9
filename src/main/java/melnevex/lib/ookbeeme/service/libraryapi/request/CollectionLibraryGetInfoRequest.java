/*
 * Fetches a CollectionLibraryCore. The constructor stores the URL, the cache key and the caller's
 * token with token version 2. loadDataFromNetwork then sends a GET to that URL through the
 * custom-header template and converts the response body into that class.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;

public class CollectionLibraryGetInfoRequest extends TokenSpiceRequest<CollectionLibraryCore> {

    public CollectionLibraryGetInfoRequest(String url, String cacheKey, String authorzieToken) {
        super(url, CollectionLibraryCore.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public CollectionLibraryCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CollectionLibraryCore.class);
    }
}
