/*
 * Fetches a SkillLaneChapterStreamingUrlResult with a GET to the given URL. The hideMature flag is
 * passed to the base request, and the token is chosen by login state at construction. Unlike most
 * requests here, no token version is set.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import app.auth.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.v3.config.LibraryManager;

public class SkillLaneChapterStreamingUrlRequest extends TokenSpiceRequest<SkillLaneChapterStreamingUrlResult> {

    public SkillLaneChapterStreamingUrlRequest(String url, String cacheKey, boolean hideMature) {
        super(url, SkillLaneChapterStreamingUrlResult.class, cacheKey);
        setHideMature(hideMature);
        // This is app.auth.SessionManager, not the melnevex one. A logged-in user sends their own token,
        // otherwise the LibraryManager default token is used.
        if (SessionManager.getInstance().isLoggedIn()) {
            // For a logged-in user the token comes straight from the session's token, not from a
            // user object; a null anywhere in this chain throws at construction.
            setAuthorzieToken(SessionManager.getInstance().getSession().getToken().getAccessToken());
        } else {
            setAuthorzieToken(LibraryManager.getDefault().getUserToken());
        }

    }

    @Override
    public SkillLaneChapterStreamingUrlResult loadDataFromNetwork() throws Exception {
        // Conversion or HTTP errors raised by the template are not caught here and reach the
        // caller.
        SkillLaneChapterStreamingUrlResult url = getCustomHeaderRest().getForObject(getUrl(), SkillLaneChapterStreamingUrlResult.class);
        return url;
    }
}
