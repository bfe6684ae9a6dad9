/*
 * Performs one of several wish-list actions in a single token-based request, chosen by the action
 * string passed as the constructor's first argument.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioWishListRequestV2Result extends TokenSpiceRequest<SuccessResponse> {

    private String _action;

    public AudioWishListRequestV2Result(String data, String url, String email, String token, int tokenVersion) {
        super(url, SuccessResponse.class, email);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
        this._action = data;
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        // "status" GETs and returns the parsed reply, "add" POSTs a null body and returns the
        // parsed reply, and "delete" sends a DELETE and falls through to a local success. Any
        // other string makes no call and still returns success, while a null action throws
        // NullPointerException here.
        if (_action.equals("status")) {
            return getCustomHeaderRest().getForObject(getUrl(), SuccessResponse.class, new Object[0]);
        } else if (_action.equals("add")) {
            return getCustomHeaderRest().postForObject(getUrl(), null, SuccessResponse.class, new Object[0]);
        } else if (_action.equals("delete")) {
            getCustomHeaderRest().delete(getUrl(), new Object[]{SuccessResponse.class});
        }
        return SuccessResponse.success();
    }
}
