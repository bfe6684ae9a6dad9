package melnevex.lib.ookbeeme.service.user;

import com.octo.android.robospice.g.b_2;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.g.c.a.e_2;
import org.g.c.a.g_2;
import org.g.c.b.b.a_2;
import org.g.c.b.i_2;
import org.g.c.c_2;
import org.g.c.f_2;
import org.g.c.j_2;
import org.g.e.a.k_2;

/**
 * Same wrapper as AuthorizedRequest, but addVersionApp comes from MelnevexMeRequest and adds the Me
 * flag and version headers.
 */
public abstract class AuthorizedMelnevexMeRequest<T> extends MelnevexMeRequest<T> {
    private AuthorInfo authorInfo;

    private boolean enableEtag;
    private String keyMapEtag;

    public AuthorizedMelnevexMeRequest(Class<T> respondClass, String url, AuthorInfo authorInfo) {
        super(url, respondClass);
        this.authorInfo = authorInfo;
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
        this.keyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }

    protected k_2 buildRestTemplate() {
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
                header.a(Locale.getDefault().getLanguage() + ";q=1");

                checkCanEnableEtag(header, keyMapEtag);
                header.a(new j_2("application", "json"));
                // authorInfo must be non-null, since its token is read on every request.
                header.c("Authorization", "Token token=\"" + authorInfo.getAccessToken() + "\"");
                header.c("Accept-Encoding", "");
                // App headers come last, so they follow Authorization.
                addVersionApp(header);
                return response;

            }
        });

        // Adds two converters to the base template's list, then hands that list, b() and d() to
        // the wrapper.
        List converts = restTemplate.c();
        converts.add(new i_2());
        converts.add(new a_2());
        rest.b(restTemplate.c());
        rest.a(restTemplate.b());
        rest.a(restTemplate.d());

        return rest;
    }
}
