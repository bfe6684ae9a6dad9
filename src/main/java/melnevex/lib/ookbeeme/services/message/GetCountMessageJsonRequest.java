/*
 * Issues an authenticated GET to the given URL and maps the body to GetCountMessageCore, passing
 * the token, token version and app code to the inherited request setup so that TokenSpiceRequest
 * handles the headers.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class GetCountMessageJsonRequest extends TokenSpiceRequest<GetCountMessageCore> {
    private String mToken;
    private String mAppCode;

    public GetCountMessageJsonRequest(String i_url, String appCode, String token, int tokenVersion) {
        super(i_url, GetCountMessageCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public GetCountMessageCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), GetCountMessageCore.class);
    }
}
