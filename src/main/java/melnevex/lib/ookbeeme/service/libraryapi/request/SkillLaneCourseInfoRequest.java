/*
 * Fetches a SkillLaneCourseResult with a GET to the given URL. It passes the hideMature flag to
 * the base request and sets no token version.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.logging.AppLog;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;

public class SkillLaneCourseInfoRequest extends TokenSpiceRequest<SkillLaneCourseResult> {

    public SkillLaneCourseInfoRequest(String url, String cacheKey, boolean hideMature) {
        super(url, SkillLaneCourseResult.class, cacheKey);
        setHideMature(hideMature);
        // Uses the melnevex SessionManager's user token, read at construction, so a session with a
        // user must exist by then.
        setAuthorzieToken(SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());
    }

    @Override
    public SkillLaneCourseResult loadDataFromNetwork() throws Exception {
        // Logs at info level under the tag "pzd42" each time the network load runs.
        AppLog.info("pzd42", "load data from network");
        return getCustomHeaderRest().getForObject(getUrl(), SkillLaneCourseResult.class);
    }
}
