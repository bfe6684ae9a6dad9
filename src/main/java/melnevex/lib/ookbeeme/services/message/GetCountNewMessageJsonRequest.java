/*
 * Performs a GET that returns GetCountNewMessageCore, setting the token, token version and device
 * id before any call. MeClientMessageAPIServices creates it with a null token and version 0 for
 * the anonymous count, and with the caller's values for the per-user count.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class GetCountNewMessageJsonRequest extends TokenSpiceRequest<GetCountNewMessageCore> {

    public GetCountNewMessageJsonRequest(String i_url, String appCode, String token, int tokenVersion, String i_deviceId) {
        super(i_url, GetCountNewMessageCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
        setDeviceId(i_deviceId);
    }

    @Override
    public GetCountNewMessageCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), GetCountNewMessageCore.class);
    }
}
