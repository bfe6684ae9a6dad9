package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.v3.config.LibraryManager;

import org.springframework.http.HttpHeaders;

/**
 * Every subclass request gets the app version, optional API key, test flag and a rebuilt User-Agent
 * value through addVersionApp.
 */
public abstract class MelnevexMeRequest<T> extends EtagSpiceRequest<T> {

    public MelnevexMeRequest(String url, Class<T> respondClass) {
        super(url, respondClass);
    }

    @Override
    protected void addVersionApp(HttpHeaders headers) {

        headers.set("Melnevex-Auth-App-Version", LibraryManager.getDefault().getAppVersion());
        if (LibraryManager.getDefault().getSecret() != null)
            headers.set("Melnevex-Auth-Rest-Api-Key", LibraryManager.getDefault().getSecret());

        // The app key "ME_102" selects the Me-prefixed flag header and the "MelnevexMe/" prefix.
        boolean isMeApp = LibraryManager.getDefault().getAppKey().equals("ME_102");
        // Needs a current session with AuthorInfo, which is dereferenced without checks on every
        // request.
        boolean isGlobal = SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest();

        // The "d" flag is sent only for global-test sessions.
        if (isGlobal) {
            if (isMeApp) {
                headers.set("Melnevex-Me-Flags", "d");
            } else {
                headers.set("Melnevex-Flags", "d");
            }
        }

        // A non-null headers.getUserAgent() value is kept after the version. For example, version "1.2" and
        // "X" give "MelnevexMe/1.2/X" or "Melnevex/1.2/X".
        String userAgent = headers.getUserAgent();
        if (isMeApp) {

            String userAgentApp = "MelnevexMe/" + LibraryManager.getDefault().getAppVersion();
            if (userAgent != null) {
                userAgentApp = userAgentApp + "/" + userAgent;
            }
            headers.setUserAgent(userAgentApp);
        } else {
            String userAgentApp = "Melnevex/" + LibraryManager.getDefault().getAppVersion();
            if (userAgent != null) {
                userAgentApp = userAgentApp + "/" + userAgent;
            }

            headers.setUserAgent(userAgentApp);
        }
    }
}
