/*
 * Base class for RoboSpice requests built on Spring's RestTemplate. Each subclass keeps an
 * endpoint path and gets a template whose request factory adds JSON, gzip, language, API-key and
 * session headers to every outgoing request. The constructor turns off retries. createRestTemplate
 * wraps the template the parent supplies and copies its converters, interceptors and error
 * handler. Headers are read from LibraryManager and SessionManager each time a request is created,
 * so a login or logout applies to the next request without rebuilding the template.
 */
package app.auth;

import com.octo.android.robospice.persistence.exception.SpiceException;

import melnevex.lib.v3.config.LibraryManager;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public abstract class ApiRequest<T> extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<T> {

    /**
     * Endpoint path given at construction; subclasses read it through getPath.
     */
    private String path;

    public ApiRequest(String path, Class<T> clazz) {
        super(clazz);

        this.path = path;
        // With a retry count of 0, RoboSpice does not re-run a failed request, so the empty
        // retry() and the zero delay never come into play.
        setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public void retry(SpiceException e) {

            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }
        });
    }

    protected String getPath() {
        return this.path;
    }

    protected RestTemplate createRestTemplate() {
        RestTemplate parentTmpl = super.getRestTemplate();

        // The anonymous factory does no connection work itself. It lets the parent template's own
        // request factory build the request, then edits that request's headers before returning
        // it.
        RestTemplate tmpl = new RestTemplate(new ClientHttpRequestFactory() {

            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI uri, HttpMethod method) throws IOException {
                org.springframework.http.client.ClientHttpRequest resp = getRestTemplate().getRequestFactory().createRequest(uri, method);

                // Installs the same zero-retry policy again each time a request is created, so any
                // policy set after construction is reset before the call goes out.
                setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
                    @Override
                    public int getRetryCount() {
                        return 0;
                    }

                    @Override
                    public void retry(SpiceException e) {

                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }
                });

                HttpHeaders reqHeaders = resp.getHeaders();

                // Set language
                reqHeaders.setAcceptLanguage(Locale.getDefault().getLanguage()
                        + ";q=1");

                // The Accept-Language value above comes from the device locale, so "th" becomes
                // "th;q=1". The body is declared as JSON and gzip responses are accepted.
                reqHeaders.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
                reqHeaders.setContentType(new MediaType("application", "json"));

                // The API-key header is sent only when the library holds a secret; otherwise the
                // request goes out without it.
                if (LibraryManager.getDefault().getSecret() != null) {
                    reqHeaders.set("Melnevex-TK-Rest-API-Key", LibraryManager.getDefault().getSecret());
                }

                // A guest session has a null token, so it gets no Authorization header. A session
                // whose access token is abc sends the value Token token="abc".
                if (SessionManager.getInstance().getSession().getToken() != null) {
                    reqHeaders.set("Authorization", "Token token=\""
                            + SessionManager.getInstance().getSession().getToken()
                            .getAccessToken() + "\"");
                }

                return resp;
            }
        });
        // Take over the parent template's converters and settings.
        List messageConverters = parentTmpl.getMessageConverters();
        // Form, String and Gson converters are appended after the ones the parent already has, so
        // the parent's converters are tried first for a given type.
        messageConverters.add(new org.springframework.http.converter.FormHttpMessageConverter());
        messageConverters.add(new org.springframework.http.converter.StringHttpMessageConverter());
        messageConverters.add(new org.springframework.http.converter.json.GsonHttpMessageConverter());
        // The new template gets the parent's converter list, interceptors and error handler, so it
        // reads bodies, intercepts calls and reports errors the same way; only the request factory
        // differs.
        tmpl.setMessageConverters(parentTmpl.getMessageConverters());
        tmpl.setInterceptors(parentTmpl.getInterceptors());
        tmpl.setErrorHandler(parentTmpl.getErrorHandler());

        return tmpl;
    }
}
