/*
 * Base for requests that send a Token authorization header. getAuthorRest wraps the base request's
 * RestTemplate in a factory that creates each request with the base factory and sets a zero-retry
 * policy. It then adds locale, ETag, JSON content-type, token and app headers. The AuthorInfo
 * comes from the constructor, and refreshAuthore can replace it with the session's token. Because
 * _author is read at request creation, the swap reaches later requests even from a template
 * already built.
 */
package melnevex.lib.ookbeeme.service.user;

import com.octo.android.robospice.retry.RetryPolicy;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;
import melnevex.lib.ookbeeme.service.SessionManager;

import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public abstract class AuthorizedRequest<T> extends EtagSpiceRequest<T> {
    private AuthorInfo _author;

    private boolean enableEtag;
    /**
     * Local copy that the factory passes to checkCanEnableEtag; it is null until setKeyMapEtag
     * runs.
     */
    private String mKeyMapEtag;

    public AuthorizedRequest(Class<T> respondClass, String url, AuthorInfo authorInfo) {
        super(url, respondClass);
        this._author = authorInfo;
    }

    public void refreshAuthore() {
        // Follows session, user and token without null checks, so a null at any link throws
        // NullPointerException.
        _author = SessionManager.getInstance().getSession().getUser().getToken();
    }

    public AuthorInfo getAuthorInfo() {
        return _author;
    }

    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    @Override
    protected void setKeyMapEtag(String keyMapEtag) {
        this.mKeyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }

    /**
     * Each call builds a fresh wrapper, and the converter step below appends two more converters
     * to the base list every time.
     */
    protected RestTemplate getAuthorRest() {
        final RestTemplate restTemplate = super.getRestTemplate();
        RestTemplate rest = new RestTemplate(new ClientHttpRequestFactory() {
            @Override
            public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {

                ClientHttpRequest response = restTemplate.getRequestFactory().createRequest(uri, httpMethod);
                // Zero retries with no delay: Robospice gives up after the first failure, and
                // retry does nothing.
                setRetryPolicy(new RetryPolicy() {
                    @Override
                    public int getRetryCount() {
                        return 0;
                    }

                    @Override
                    public void retry(com.octo.android.robospice.persistence.exception.SpiceException throwable) {

                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }
                });
                HttpHeaders header = response.getHeaders();
                header.setAcceptLanguage(Locale.getDefault().getLanguage() + ";q=1");

                checkCanEnableEtag(header, mKeyMapEtag);

                header.setContentType(new MediaType("application", "json"));
                // The header reads Token token="<access token>"; a null _author throws
                // NullPointerException here.
                header.set("Authorization", "Token token=\"" + _author.getAccessToken() + "\"");
                header.set("Accept-Encoding", "");
                // Runs last, after the fixed headers, using whatever addVersionApp the concrete
                // class inherits or overrides.
                addVersionApp(header);
                return response;

            }
        });

        // Two converters are added to the base template's list before the wrapper takes that list.
        // The wrapper also takes over its interceptors and error handler.
        List converts = restTemplate.getMessageConverters();
        converts.add(new StringHttpMessageConverter());
        converts.add(new GsonHttpMessageConverter());
        rest.setMessageConverters(restTemplate.getMessageConverters());
        rest.setInterceptors(restTemplate.getInterceptors());
        rest.setErrorHandler(restTemplate.getErrorHandler());

        return rest;
    }
}
