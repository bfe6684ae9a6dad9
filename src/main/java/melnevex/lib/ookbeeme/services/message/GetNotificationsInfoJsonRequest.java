/*
 * Fetches a user's notifications with a GET and maps the body to GetNotificationsCore. Unlike
 * GetGetNotificationsInfoJsonRequest, it passes the token to the inherited setters instead of
 * putting it in a POST body, and it also sets a device id.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class GetNotificationsInfoJsonRequest extends TokenSpiceRequest<GetNotificationsCore> {

    private String mToken;
    private String mAppCode;

    public GetNotificationsInfoJsonRequest(String i_url, String i_appCode, String i_token, int i_tokenVersion, String i_deviceId) {
        super(i_url, GetNotificationsCore.class, i_appCode);
        setAuthorzieToken(i_token);
        setTokenVersion(i_tokenVersion);
        setDeviceId(i_deviceId);
    }

    @Override
    public GetNotificationsCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), GetNotificationsCore.class);
    }
}
