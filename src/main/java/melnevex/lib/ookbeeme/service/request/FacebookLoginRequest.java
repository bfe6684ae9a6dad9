/*
 * Logs in with a Facebook access token. It POSTs the token, the numeric app id, app code, device
 * id and platform through the base class's custom-header RestTemplate and maps the reply to
 * AuthorInfoResponse.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.user.MelnevexMeRequest;
import melnevex.lib.ookbeeme.service.user.AuthorInfoResponse;

public class FacebookLoginRequest extends MelnevexMeRequest{

    private final String facebookAccessToken;
    private final String appCode;
    private final long facebookAppId;
    private final String deviceId;
    private final String platform;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return login();
    }

    public FacebookLoginRequest(String url, String facebookAccessToken, String facebookAppId
    , String deviceId, String platform, String appCode) {
        super(url, AuthorInfoResponse.class);

        this.facebookAccessToken = facebookAccessToken;
        // The app id is parsed at construction, so a null or non-numeric string throws
        // NumberFormatException here. The id is then sent as a number, not as text.
        this.facebookAppId = Long.parseLong(facebookAppId);
        this.platform = platform;
        this.deviceId = deviceId;
        this.appCode = appCode;
    }

    public AuthorInfoResponse login() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("facebookAccessToken", facebookAccessToken);
        values.put("facebookAppId",facebookAppId);
        values.put("appCode", appCode);
        values.put("deviceId", deviceId);
        values.put("platform", platform);
        return getCustomHeaderRest().postForObject(getUrl(),values,
                AuthorInfoResponse.class);
    }
}
