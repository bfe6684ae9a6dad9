/*
 * Fetches a SkillLaneChapterStreamingUrlResult with a GET, passing the hideMature flag to the base
 * request. No token version is set.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import app.auth.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.v3.config.LibraryManager;

public class SkillLanePreviewChapterStreamingUrlRequest extends TokenSpiceRequest<SkillLaneChapterStreamingUrlResult> {

    public SkillLanePreviewChapterStreamingUrlRequest(String url, String cacheKey, boolean hideMature) {
        super(url, SkillLaneChapterStreamingUrlResult.class, cacheKey);
        setHideMature(hideMature);
        // Both branches set the LibraryManager default user token, so the login state checked here
        // does not change which token is sent.
        if (SessionManager.getInstance().isLoggedIn()) {
            setAuthorzieToken(LibraryManager.getDefault().getUserToken());
        } else {
            setAuthorzieToken(LibraryManager.getDefault().getUserToken());
        }

    }

    @Override
    public SkillLaneChapterStreamingUrlResult loadDataFromNetwork() throws Exception {
        // The converted result is returned unchanged, and template errors propagate to the caller.
        SkillLaneChapterStreamingUrlResult url = getCustomHeaderRest().getForObject(getUrl(), SkillLaneChapterStreamingUrlResult.class);
        return url;
    }
}
