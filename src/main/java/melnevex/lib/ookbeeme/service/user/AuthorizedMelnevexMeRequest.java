/*
 * Produces a RestTemplate around the base request's template for calls that carry the user's
 * access token. Its factory creates each request with the base factory and sets a zero-retry
 * policy. It then adds locale language, ETag handling, JSON content type, a Token authorization
 * header and the app headers. The factory reads keyMapEtag and authorInfo when each request is
 * created, not when the template is built.
 */
package melnevex.lib.ookbeeme.service.user;

import com.octo.android.robospice.retry.RetryPolicy;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * Same wrapper as AuthorizedRequest, but addVersionApp comes from MelnevexMeRequest and adds the Me
 * flag and version headers.
 */
public abstract class AuthorizedMelnevexMeRequest<T> extends MelnevexMeRequest<T> {
    /**
     * Its access token is read at each request creation, so a null AuthorInfo makes that step
     * throw NullPointerException.
     */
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

    @Override
    protected void setKeyMapEtag(String keyMapEtag) {
        this.keyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }

    /**
     * Each call makes a new wrapper and appends two converters to the base template's live list,
     * so repeated calls keep growing that list.
     */
    protected RestTemplate buildRestTemplate() {
        final RestTemplate restTemplate = super.getRestTemplate();
        RestTemplate rest = new RestTemplate(new ClientHttpRequestFactory() {
            @Override
            public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {
                ClientHttpRequest response = restTemplate.getRequestFactory().createRequest(uri, httpMethod);
                // Set while the request is built, this policy makes Robospice try once with no
                // delay, and retry ignores the failure.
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
                // q=1 marks the default locale language as fully preferred, e.g. en;q=1.
                header.setAcceptLanguage(Locale.getDefault().getLanguage() + ";q=1");

                checkCanEnableEtag(header, keyMapEtag);
                header.setContentType(new MediaType("application", "json"));
                header.set("Authorization", "Token token=\"" + authorInfo.getAccessToken() + "\"");
                // An empty Accept-Encoding value accepts only identity encoding, so responses come
                // back uncompressed.
                header.set("Accept-Encoding", "");
                addVersionApp(header);
                return response;

            }
        });

        List converts = restTemplate.getMessageConverters();
        converts.add(new StringHttpMessageConverter());
        converts.add(new GsonHttpMessageConverter());
        // Sharing converters, interceptors and error handler makes the wrapper parse responses and
        // report errors like the base template.
        rest.setMessageConverters(restTemplate.getMessageConverters());
        rest.setInterceptors(restTemplate.getInterceptors());
        rest.setErrorHandler(restTemplate.getErrorHandler());

        return rest;
    }
}
