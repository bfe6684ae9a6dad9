/*
 * Fetches a GetMagazineLibraryCore. The constructor stores the URL, the cache key and the caller's
 * token with token version 2, and loadDataFromNetwork performs a GET and converts the response
 * body into that class.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;

public class GetMagazineLibraryJsonRequest extends TokenSpiceRequest<GetMagazineLibraryCore> {

    public GetMagazineLibraryJsonRequest(String url, String cacheKey, String authorzieToken) {
        super(url, GetMagazineLibraryCore.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public GetMagazineLibraryCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), GetMagazineLibraryCore.class);
    }
}
