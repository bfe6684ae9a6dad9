/*
 * Logs in with an account id and password. It POSTs a map of credentials, device id, app code and
 * platform through the base class's custom-header RestTemplate and maps the reply to
 * AuthorInfoResponse. loadDataFromNetwork only delegates to login.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.user.MelnevexMeRequest;
import melnevex.lib.ookbeeme.service.user.AuthorInfoResponse;

public class LoginRequest extends MelnevexMeRequest {

    private String accountId;
    private String password;
    private String deviceId;
    private String platform;
    private String appCode;

    public LoginRequest(String url, String accountId, String password, String deviceId, String platform, String appCode) {
        super(url, AuthorInfoResponse.class);
        this.accountId = accountId;
        this.password = password;
        this.deviceId = deviceId;
        this.platform = platform;
        this.appCode = appCode;
    }

    /**
     * The account id is sent under "melnevexId". deviceId arrives already prefixed by
     * RequestFactory, for example "deva/abc123".
     */
    public AuthorInfoResponse login() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("melnevexId", accountId);
        values.put("password", password);
        values.put("deviceId", deviceId);
        values.put("appCode", appCode);
        values.put("platform", platform);
        // postForObject sends the map as the request body and returns the converted reply;
        // failures reach the caller as exceptions from login.
        return getCustomHeaderRest().postForObject(getUrl(), values, AuthorInfoResponse.class);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return login();
    }
}
