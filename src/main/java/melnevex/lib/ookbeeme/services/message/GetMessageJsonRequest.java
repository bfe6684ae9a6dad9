/*
 * Runs an authenticated GET for a page of messages and maps the reply to GetMessageCore.
 * MeClientMessageAPIServices puts the id range, limit and autoDisplayOnly flag in the URL, so this
 * class only sets the token, version and device id.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class GetMessageJsonRequest extends TokenSpiceRequest<GetMessageCore> {

    private String mToken;
    private String mAppCode;

    public GetMessageJsonRequest(String i_url, String appCode, String token, int tokenVersion, String i_deviceId) {
        super(i_url, GetMessageCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
        setDeviceId(i_deviceId);
    }

    @Override
    public GetMessageCore loadDataFromNetwork() throws Exception {

        return getCustomHeaderRest().getForObject(getUrl(), GetMessageCore.class);
    }
}
