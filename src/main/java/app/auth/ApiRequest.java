package app.auth;

import com.octo.android.robospice.d.a.e_2;

import melnevex.lib.v3.config.LibraryManager;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.g.c.a.g_2;
import org.g.c.c_2;
import org.g.c.f_2;
import org.g.c.j_2;
import org.g.e.a.k_2;

/**
 * Base request whose template adds a language value, JSON content type, and the API key and
 * Authorization headers to every request it creates.
 */
public abstract class ApiRequest<T> extends com.octo.android.robospice.f.c.a_2<T> {

    private String path;

    public ApiRequest(String path, Class<T> clazz) {
        super(clazz);

        this.path = path;
        // Replaces the default retry policy with one whose methods return 0 and ignore their
        // argument.
        setRetryPolicy(new com.octo.android.robospice.g.b_2() {
            @Override
            public int a() {
                return 0;
            }

            @Override
            public void a(e_2 e) {

            }

            @Override
            public long b() {
                return 0;
            }
        });
    }

    protected String getPath() {
        return this.path;
    }

    protected k_2 createRestTemplate() {
        k_2 parentTmpl = super.getRestTemplate();

        k_2 tmpl = new k_2(new g_2() {

            @Override
            public org.g.c.a.e_2 a(URI uri, f_2 method) throws IOException {
                // The request comes from the current template's factory; its headers are edited
                // before it is returned.
                org.g.c.a.e_2 resp = getRestTemplate().a().a(uri, method);

                // The retry policy is set again each time a request is created.
                setRetryPolicy(new com.octo.android.robospice.g.b_2() {
                    @Override
                    public int a() {
                        return 0;
                    }

                    @Override
                    public void a(e_2 e) {

                    }

                    @Override
                    public long b() {
                        return 0;
                    }
                });

                // The language value is the default locale's language, e.g. "en;q=1" for an
                // English locale.
                c_2 reqHeaders = resp.b();

                // Set language
                reqHeaders.a(Locale.getDefault().getLanguage()
                        + ";q=1");

                reqHeaders.a(org.g.c.a_2.c);
                reqHeaders.a(new j_2("application", "json"));

                // Each credential header is added only when its value is non-null. A guest session
                // has no token, so it sends no Authorization header.
                if (LibraryManager.getDefault().getSecret() != null) {
                    reqHeaders.c("Melnevex-TK-Rest-API-Key", LibraryManager.getDefault().getSecret());
                }

                if (SessionManager.getInstance().getSession().getToken() != null) {
                    // Value has the form: Token token="<access token>".
                    reqHeaders.c("Authorization", "Token token=\""
                            + SessionManager.getInstance().getSession().getToken()
                            .getAccessToken() + "\"");
                }

                return resp;
            }
        });
        // Take over the parent template's converters and settings.
        List messageConverters = parentTmpl.c();
        messageConverters.add(new org.g.c.b.c_2());
        messageConverters.add(new org.g.c.b.i_2());
        messageConverters.add(new org.g.c.b.b.a_2());
        tmpl.b(parentTmpl.c());
        tmpl.a(parentTmpl.b());
        tmpl.a(parentTmpl.d());

        return tmpl;
    }
}
