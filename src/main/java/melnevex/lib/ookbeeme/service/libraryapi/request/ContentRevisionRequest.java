/*
 * Reads a ValueIntegerCore with a GET to the given URL, using token version 2 and the session's
 * access token.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerCore;

public class ContentRevisionRequest extends TokenSpiceRequest<ValueIntegerCore> {

    public ContentRevisionRequest(String url, String cacheKey) {
        super(url, ValueIntegerCore.class, cacheKey);
        setTokenVersion(2);
        // The token is read from the melnevex SessionManager when the request is built, so a
        // session with a user and a token must already exist then; a null anywhere in this chain
        // throws here.
        setAuthorzieToken(SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());
    }

    @Override
    public ValueIntegerCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ValueIntegerCore.class);
    }
}
