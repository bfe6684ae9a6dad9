/*
 * Posts one bookmark's fields and returns the server's ValueBooleanCore reply, using the caller's
 * token and token version 2.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.SubmitSyncBookMarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class SyncBookmarkSubmitRequest extends TokenSpiceRequest<ValueBooleanCore> {

    /**
     * Package-private and read only at send time, so the values sent are the ones it holds when
     * loadDataFromNetwork runs; a null here throws at that point.
     */
    SubmitSyncBookMarkRequestInfo requestInfo;
    public SyncBookmarkSubmitRequest(String url, String cacheKey, String authorzieToken, SubmitSyncBookMarkRequestInfo requestInfo) {
        super(url, ValueBooleanCore.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
        this.requestInfo = requestInfo;
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // Five fields are copied under lower-camel keys. Getter results go in unchanged, and
        // nothing else on the info object is sent.
        stringObjectHashMap.put("markName", requestInfo.getMarkName());
        stringObjectHashMap.put("pageIndex", requestInfo.getPageIndex());
        stringObjectHashMap.put("chapterIndex", requestInfo.getChapterIndex());
        stringObjectHashMap.put("amountPage", requestInfo.getAmountPage());
        stringObjectHashMap.put("type", requestInfo.getType());
        return getCustomHeaderRest().postForObject(getUrl(), stringObjectHashMap, ValueBooleanCore.class);
    }
}
