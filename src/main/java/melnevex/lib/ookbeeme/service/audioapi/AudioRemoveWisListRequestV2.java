/*
 * Sends a token-based DELETE through the custom-header client and reports success built locally,
 * not parsed from the server.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioRemoveWisListRequestV2 extends TokenSpiceRequest<SuccessResponse> {

    public AudioRemoveWisListRequestV2(String url, String email, String token, int tokenVersion) {
        super(url, SuccessResponse.class, email);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // Failure shows up only as an exception from delete; no response body is inspected.
        getCustomHeaderRest().delete(getUrl(), new Object[]{SuccessResponse.class});
        return SuccessResponse.success();
    }
}
