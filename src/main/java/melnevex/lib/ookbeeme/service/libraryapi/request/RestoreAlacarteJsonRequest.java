/*
 * Posts a time stamp and a BookId of 0 and returns the ValueBooleanCore reply, using the caller's
 * token and token version 2.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;

import melnevex.lib.CommonUtil;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class RestoreAlacarteJsonRequest extends TokenSpiceRequest<ValueBooleanCore> {

    public RestoreAlacarteJsonRequest(String url, String cacheKey, String authorzieToken) {
        super(url, ValueBooleanCore.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // The time stamp is taken each time loadDataFromNetwork runs, not when the request is
        // built, so a delayed request sends the time of sending.
        stringObjectHashMap.put("TimeStamp", CommonUtil.getTimeStamp());
        stringObjectHashMap.put("BookId", 0);
        return getCustomHeaderRest().postForObject(getUrl(), stringObjectHashMap, ValueBooleanCore.class);
    }
}
