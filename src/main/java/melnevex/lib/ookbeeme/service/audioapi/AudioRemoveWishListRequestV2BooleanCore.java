/*
 * Token-based DELETE: the constructor stores email, token and token version, then
 * loadDataFromNetwork sends the DELETE and returns SuccessResponse.success().
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioRemoveWishListRequestV2BooleanCore extends TokenSpiceRequest<SuccessResponse> {

    public AudioRemoveWishListRequestV2BooleanCore(String url, String email, String token, int tokenVersion) {
        super(url, SuccessResponse.class, email);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // The returned success carries no server data, so no server-side boolean can be read from
        // it.
        getCustomHeaderRest().delete(getUrl(), new Object[]{SuccessResponse.class});
        return SuccessResponse.success();
    }
}
