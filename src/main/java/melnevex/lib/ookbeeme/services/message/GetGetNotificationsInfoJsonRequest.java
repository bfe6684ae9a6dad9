/*
 * Fetches notifications through the ETag-aware base request by POSTing the app code and token in
 * the request body instead of sending them as headers.
 */
package melnevex.lib.ookbeeme.services.message;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class GetGetNotificationsInfoJsonRequest extends EtagSpiceRequest<GetNotificationsCore> {

    private String mToken;
    private String mAppCode;

    public GetGetNotificationsInfoJsonRequest(String i_url, String appCode, String token) {
        super(i_url, GetNotificationsCore.class);
        this.mAppCode = appCode;
        this.mToken = token;
    }

    @Override
    public GetNotificationsCore loadDataFromNetwork() throws Exception {
        // "AppCode" and "TokenKey" are the body field names. The map is turned into the request
        // body by the REST template's message converter.
        Map<String, String> ma=new HashMap<String, String>();
        ma.put("AppCode", mAppCode);
        ma.put("TokenKey",mToken);

        return getCustomHeaderRest().postForObject(getUrl(),ma, GetNotificationsCore.class);
    }
}
