/*
 * Fetches sender details with a GET and maps them to SenderCore. MeClientMessageAPIServices
 * creates it with no app code, no token and version 0, yet the constructor still passes all three,
 * plus the device id, to the inherited setters.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class SenderJsonRequest extends TokenSpiceRequest<SenderCore> {

    public SenderJsonRequest(String i_url, String appCode, String token, int tokenVersion, String i_deviceId) {
        super(i_url, SenderCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
        setDeviceId(i_deviceId);
    }

    @Override
    public SenderCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), SenderCore.class);
    }
}
