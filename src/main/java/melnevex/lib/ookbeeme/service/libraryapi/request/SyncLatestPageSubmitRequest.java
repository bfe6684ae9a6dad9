/*
 * Posts to the given URL with an empty map as the body and returns the converted SuccessResponse,
 * using the caller's token and token version 2.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class SyncLatestPageSubmitRequest extends TokenSpiceRequest<SuccessResponse> {

    public SyncLatestPageSubmitRequest(String url,  String cacheKey, String authorzieToken) {
        super(url, SuccessResponse.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // Nothing is put into the map, so apart from headers the URL is the only per-call input
        // this request carries.
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        SuccessResponse success = getCustomHeaderRest().postForObject(getUrl(), stringObjectHashMap, SuccessResponse.class);
        return success;
    }
}
