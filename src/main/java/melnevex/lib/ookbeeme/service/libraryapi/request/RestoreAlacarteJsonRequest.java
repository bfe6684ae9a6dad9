package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;

import melnevex.lib.CommonUtil;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;

public class RestoreAlacarteJsonRequest extends TokenSpiceRequest<RestoreAlacarteCore> {

    public RestoreAlacarteJsonRequest(String url, String cacheKey, String authorzieToken) {
        super(url, RestoreAlacarteCore.class, cacheKey);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public RestoreAlacarteCore loadDataFromNetwork() throws Exception {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // The timestamp is taken when the request runs, not when it is built, so each run sends
        // the current time.
        stringObjectHashMap.put("TimeStamp", CommonUtil.getTimeStamp());
        stringObjectHashMap.put("BookId", 0);
        return getCustomHeaderRest().postForObject(getUrl(), stringObjectHashMap, RestoreAlacarteCore.class);
    }
}
