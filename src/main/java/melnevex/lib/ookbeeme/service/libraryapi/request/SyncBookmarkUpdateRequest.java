/*
 * Posts a bookmark update carrying only a mark name and a page index, and returns the
 * ValueBooleanCore reply. It uses the caller's token and token version 2.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.UpdateSyncBookmarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class SyncBookmarkUpdateRequest extends TokenSpiceRequest<ValueBooleanCore> {

    /**
     * Kept by reference and read only when the request runs, so it must be non-null by then.
     */
    UpdateSyncBookmarkRequestInfo requestInfo;
    public SyncBookmarkUpdateRequest(String url, String cacheKey, String authorzieToken, UpdateSyncBookmarkRequestInfo requestInfo) {
        super(url, ValueBooleanCore.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
        this.requestInfo = requestInfo;
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // Only these two keys are sent. Unlike the submit request, the chapter index, page amount
        // and type are left out of the body.
        stringObjectHashMap.put("markName", requestInfo.getMarkName());
        stringObjectHashMap.put("pageIndex", requestInfo.getPageIndex());
        return getCustomHeaderRest().postForObject(getUrl(), stringObjectHashMap, ValueBooleanCore.class);
    }
}
