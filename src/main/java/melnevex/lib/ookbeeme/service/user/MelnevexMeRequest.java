package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.v3.config.LibraryManager;

import org.g.c.c_2;

/**
 * Every subclass request gets the app version, optional API key, test flag and a rebuilt headers.c
 * value through addVersionApp.
 */
public abstract class MelnevexMeRequest<T> extends EtagSpiceRequest<T> {

    public MelnevexMeRequest(String url, Class<T> respondClass) {
        super(url, respondClass);
    }

    @Override
    protected void addVersionApp(c_2 headers) {

        headers.c("Melnevex-Auth-App-Version", LibraryManager.getDefault().getAppVersion());
        if (LibraryManager.getDefault().getSecret() != null)
            headers.c("Melnevex-Auth-Rest-Api-Key", LibraryManager.getDefault().getSecret());

        // The app key "ME_102" selects the Me-prefixed flag header and the "MelnevexMe/" prefix.
        boolean isMeApp = LibraryManager.getDefault().getAppKey().equals("ME_102");
        // Needs a current session with AuthorInfo, which is dereferenced without checks on every
        // request.
        boolean isGlobal = SessionManager.getInstance().getSession().getCurrentSession().getAuthorInfo().isGlobalTest();

        // The "d" flag is sent only for global-test sessions.
        if (isGlobal) {
            if (isMeApp) {
                headers.c("Melnevex-Me-Flags", "d");
            } else {
                headers.c("Melnevex-Flags", "d");
            }
        }

        // A non-null headers.d() value is kept after the version. For example, version "1.2" and
        // "X" give "MelnevexMe/1.2/X" or "Melnevex/1.2/X".
        String userAgent = headers.d();
        if (isMeApp) {

            String userAgentApp = "MelnevexMe/" + LibraryManager.getDefault().getAppVersion();
            if (userAgent != null) {
                userAgentApp = userAgentApp + "/" + userAgent;
            }
            headers.c(userAgentApp);
        } else {
            String userAgentApp = "Melnevex/" + LibraryManager.getDefault().getAppVersion();
            if (userAgent != null) {
                userAgentApp = userAgentApp + "/" + userAgent;
            }

            headers.c(userAgentApp);
        }
    }
}
