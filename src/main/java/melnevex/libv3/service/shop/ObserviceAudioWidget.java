/*
 * Fetches audio widget data with a GET through the custom-header REST template. The constructor
 * sets the mature-content flag, the authorization token and the token version on the parent before
 * the request runs.
 */
package melnevex.libv3.service.shop;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObserviceAudioWidget extends TokenSpiceRequest<ObAudioWidgetCoreRequestResult> {

    public ObserviceAudioWidget(String baseUrl, String appcode, String token, int tokenVersion, boolean hideMature) {
        super(baseUrl, ObAudioWidgetCoreRequestResult.class, appcode);
        setHideMature(hideMature);
        // Uses the token passed in; unlike ObSubWidgetInfoRequest, it does not read the shared
        // user token.
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public ObAudioWidgetCoreRequestResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(),ObAudioWidgetCoreRequestResult.class);
    }
}
