package melnevex.lib.ookbeeme.service.user;

import com.octo.android.robospice.g.b_2;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;
import melnevex.lib.ookbeeme.service.SessionManager;

import org.g.c.a.e_2;
import org.g.c.a.g_2;
import org.g.c.b.b.a_2;
import org.g.c.b.i_2;
import org.g.c.c_2;
import org.g.c.f_2;
import org.g.c.j_2;
import org.g.e.a.k_2;

/**
 * Wraps request creation to add language, JSON, token and app headers. _author is read on every
 * request, so it must be non-null by then.
 */
public abstract class AuthorizedRequest<T> extends EtagSpiceRequest<T> {
    private AuthorInfo _author;

    private boolean enableEtag;
    private String mKeyMapEtag;

    public AuthorizedRequest(Class<T> respondClass, String url, AuthorInfo authorInfo) {
        super(url, respondClass);
        this._author = authorInfo;
    }

    /**
     * Later requests send the token of the session's current AuthorInfo.
     */
    public void refreshAuthore() {
        _author = SessionManager.getInstance().getSession().getCurrentSession().getAuthorInfo();
    }

    public AuthorInfo getAuthorInfo() {
        return _author;
    }

    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    /**
     * Kept locally because the wrapper passes it to checkCanEnableEtag on every request.
     */
    @Override
    protected void setKeyMapEtag(String keyMapEtag) {
        this.mKeyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }

    protected k_2 getAuthorRest() {
        final k_2 restTemplate = super.getRestTemplate();
        k_2 rest = new k_2(new g_2() {
            @Override
            public e_2 a(URI uri, f_2 httpMethod) throws IOException {

                e_2 response = restTemplate.a().a(uri, httpMethod);
                // Each request creation replaces the retry policy with one whose a() and b()
                // return 0 and whose failure hook does nothing.
                setRetryPolicy(new b_2() {
                    @Override
                    public int a() {
                        return 0;
                    }

                    @Override
                    public void a(com.octo.android.robospice.d.a.e_2 throwable) {

                    }

                    @Override
                    public long b() {
                        return 0;
                    }
                });
                c_2 header = response.b();
                // Adds the locale language with q=1, e.g. "en;q=1".
                header.a(Locale.getDefault().getLanguage() + ";q=1");

                checkCanEnableEtag(header, mKeyMapEtag);

                header.a(new j_2("application", "json"));
                // The token is wrapped as Token token="..."; a null _author throws here.
                header.c("Authorization", "Token token=\"" + _author.getAccessToken() + "\"");
                header.c("Accept-Encoding", "");
                // App headers are added last, after Authorization.
                addVersionApp(header);
                return response;

            }
        });

        // Two converters are added to the base template's list before the wrapper takes that list.
        // The wrapper also takes over restTemplate.b() and d().
        List converts = restTemplate.c();
        converts.add(new i_2());
        converts.add(new a_2());
        rest.b(restTemplate.c());
        rest.a(restTemplate.b());
        rest.a(restTemplate.d());

        return rest;
    }
}
