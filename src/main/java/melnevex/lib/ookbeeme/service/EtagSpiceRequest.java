/*
 * Base class for RoboSpice Spring requests that builds RestTemplates. The templates stamp each
 * outgoing HTTP request with JSON, gzip, language and app-identity headers, plus an optional
 * If-None-Match header. A subclass sets enableEtag and the etag key through the protected setters,
 * then calls getCustomHeaderRest or getCustomHeaderRestSkillLane. The returned template wraps the
 * spice-supplied template's request factory and reads those fields on every request, so they must
 * be set before the request runs. Etags and preferences go through BookFileUtils, and an OkHttp
 * helper builds a similar header set for requests sent outside Spring.
 */
package melnevex.lib.ookbeeme.service;

import melnevex.lib.BookFileUtils;
import melnevex.lib.v3.config.LibraryManager;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

public abstract class EtagSpiceRequest<T> extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<T> {
    private String url;
    /**
     * Key under which the stored etag is looked up; while it is null no If-None-Match header is
     * sent, even with etags enabled.
     */
    private String mKeyMapEtag;
    /**
     * False until a subclass calls setEnableEtag(true), so by default no etag header is added.
     */
    private boolean enableEtag;

    /**
     * Read on each created request; when true the stored etag is replaced by the placeholder, so a
     * subclass must set it before execution for it to apply.
     */
    protected boolean mResetEtag;

    /**
     * Installs a policy with retry count 0 and no delay, so a failed request is not retried; the
     * url is only kept for getUrl.
     */
    public EtagSpiceRequest(String url, Class<T> clazz) {
        super(clazz);
        this.url = url;

        this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
            @Override
            public void retry(com.octo.android.robospice.persistence.exception.SpiceException counter) {

            }

            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }
        });
    }

    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
    }

    protected void setKeyMapEtag(String keyMapEtag) {
        mKeyMapEtag = keyMapEtag;
    }

    protected String getUrl() {
        return url;
    }

    /**
     * The base implementation has no cached value and returns null.
     */
    public T getCache() {
        return null;
    }


    /**
     * Builds a new RestTemplate whose request factory decorates each request: Accept-Language from
     * the device locale, gzip Accept-Encoding, JSON Content-Type, the etag header via
     * checkCanEnableEtag and the identity headers via addVersionApp.
     */
    protected org.springframework.web.client.RestTemplate getCustomHeaderRest() {
        org.springframework.web.client.RestTemplate mainRest = super.getRestTemplate();
        org.springframework.web.client.RestTemplate restTemplate = null;

        org.springframework.http.client.ClientHttpRequestFactory gzipInterceptor = new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod message) throws IOException {
                // Delegates to the spice-supplied template's factory, not the new template's, so
                // the wrapper never calls itself.
                org.springframework.http.client.ClientHttpRequest result = getRestTemplate().getRequestFactory().createRequest(url, message);
                // Each created request re-installs the same zero-retry, zero-delay policy as the
                // constructor.
                EtagSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
                    @Override
                    public void retry(com.octo.android.robospice.persistence.exception.SpiceException counter) {

                    }

                    @Override
                    public int getRetryCount() {
                        return 0;
                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }
                });

                org.springframework.http.ContentCodingType cLanguage = org.springframework.http.ContentCodingType.GZIP;
                org.springframework.http.MediaType cContAppJson = new org.springframework.http.MediaType("application", "json");

                String lang = Locale.getDefault().getLanguage();

                org.springframework.http.HttpHeaders header = result.getHeaders();

                // With a device language of "en" this sends "en;q=1".
                header.setAcceptLanguage(lang + ";q=1");
                header.setAcceptEncoding(cLanguage);
                header.setContentType(cContAppJson);

                // Runs on every request, so changes to enableEtag, mKeyMapEtag or mResetEtag made
                // before execution take effect.
                checkCanEnableEtag(header, mKeyMapEtag);
                addVersionApp(header);

                return result;
            }
        };

        restTemplate = new org.springframework.web.client.RestTemplate(gzipInterceptor);

        // Form, String and Gson converters are appended to the spice-supplied template's converter
        // list. That list, its interceptors and its error handler are then installed on the new
        // template.
        List converters = mainRest.getMessageConverters();
        converters.add(new org.springframework.http.converter.FormHttpMessageConverter());
        converters.add(new org.springframework.http.converter.StringHttpMessageConverter());
        converters.add(new org.springframework.http.converter.json.GsonHttpMessageConverter());
        restTemplate.setMessageConverters(mainRest.getMessageConverters());
        restTemplate.setInterceptors(mainRest.getInterceptors());
        restTemplate.setErrorHandler(mainRest.getErrorHandler());

        return restTemplate;
    }

    /**
     * Same construction as getCustomHeaderRest but ends with addVersionApp1, which sends an
     * Authorization entry built from LibraryManager's auth token and no app-version or REST key
     * header.
     */
    protected org.springframework.web.client.RestTemplate getCustomHeaderRestSkillLane() {
        org.springframework.web.client.RestTemplate mainRest = super.getRestTemplate();
        org.springframework.web.client.RestTemplate restTemplate = null;

        org.springframework.http.client.ClientHttpRequestFactory gzipInterceptor = new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod message) throws IOException {
                org.springframework.http.client.ClientHttpRequest result = getRestTemplate().getRequestFactory().createRequest(url, message);
                EtagSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
                    @Override
                    public void retry(com.octo.android.robospice.persistence.exception.SpiceException counter) {

                    }

                    @Override
                    public int getRetryCount() {
                        return 0;
                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }
                });

                org.springframework.http.ContentCodingType cLanguage = org.springframework.http.ContentCodingType.GZIP;
                org.springframework.http.MediaType cContAppJson = new org.springframework.http.MediaType("application", "json");

                String lang = Locale.getDefault().getLanguage();

                org.springframework.http.HttpHeaders header = result.getHeaders();

                header.setAcceptLanguage(lang + ";q=1");
                header.setAcceptEncoding(cLanguage);
                header.setContentType(cContAppJson);

                checkCanEnableEtag(header, mKeyMapEtag);
                addVersionApp1(header);

                return result;
            }
        };

        restTemplate = new org.springframework.web.client.RestTemplate(gzipInterceptor);

        List converters = mainRest.getMessageConverters();
        converters.add(new org.springframework.http.converter.FormHttpMessageConverter());
        converters.add(new org.springframework.http.converter.StringHttpMessageConverter());
        converters.add(new org.springframework.http.converter.json.GsonHttpMessageConverter());
        restTemplate.setMessageConverters(mainRest.getMessageConverters());
        restTemplate.setInterceptors(mainRest.getInterceptors());
        restTemplate.setErrorHandler(mainRest.getErrorHandler());

        return restTemplate;
    }

    /**
     * Sets the app-version header every time and the REST key only when LibraryManager has one.
     * getClientCode() and the session, user and token chain must all be non-null, since methods
     * are called on them without checks.
     */
    protected void addVersionApp(org.springframework.http.HttpHeaders header) {
        header.set("Melnevex-Me-App-Version", LibraryManager.getDefault().getAppVersion());

        if (LibraryManager.getDefault().getRestApiKey() != null) {
            header.set("Melnevex-Me-Rest-API-Key",  LibraryManager.getDefault().getRestApiKey());
        }

        // Only client code "ME_102" selects the MelnevexMe names; any other code takes the
        // Melnevex ones.
        boolean isAis = LibraryManager.getDefault().getClientCode().equals("ME_102");

        // The debug flag "d" is sent only for a global-test token, under a header name that
        // follows the same client-code choice.
        if (SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest()) {
            if (isAis) {
                header.set("Melnevex-Me-Flags", "d");
            } else {
                header.set("Melnevex-Flags", "d");
            }
        }

        // Any agent already present is kept after the app identity. With version 3.2, "Dalvik"
        // becomes "Melnevex/3.2/Dalvik"; with no agent the result is just "Melnevex/3.2".
        String agent = header.getUserAgent();
        if (isAis) {
            String identity = "MelnevexMe/" + LibraryManager.getDefault().getAppVersion();
            header.setUserAgent((agent != null) ? identity + "/" + agent : identity);
        } else {
            String identity = "Melnevex/" + LibraryManager.getDefault().getAppVersion();
            header.setUserAgent((agent != null) ? identity + "/" + agent : identity);
        }
    }

    /**
     * Builds Authorization from LibraryManager's auth token: token "abc" gives Token token="abc",
     * and a null token gives Token token="null".
     */
    protected void addVersionApp1(org.springframework.http.HttpHeaders header) {
        header.set("Authorization","Token token=\"" + LibraryManager.getDefault().getAuthToken() + "\"");
        // Unlike addVersionApp, "AIS_102" also selects the MelnevexMe identity and flag names.
        boolean isAis = LibraryManager.getDefault().getClientCode().equals("ME_102") || LibraryManager.getDefault().getClientCode().equals("AIS_102");

        if (SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest()) {
            if (isAis) {
                header.set("Melnevex-Me-Flags", "d");
            } else {
                header.set("Melnevex-Flags", "d");
            }
        }

        String agent = header.getUserAgent();
        if (isAis) {
            String identity = "MelnevexMe/" + LibraryManager.getDefault().getAppVersion();
            header.setUserAgent((agent != null) ? identity + "/" + agent : identity);
        } else {
            String identity = "Melnevex/" + LibraryManager.getDefault().getAppVersion();
            header.setUserAgent((agent != null) ? identity + "/" + agent : identity);
        }
    }

    /**
     * When etags are enabled, adds the etag stored under the given key to the headers.
     * If a reset is requested, a placeholder etag is sent instead.
     */
    protected void checkCanEnableEtag(org.springframework.http.HttpHeaders header, String keyMapEtag) {
        if (enableEtag && keyMapEtag != null) {
            // A null default means a missing entry leaves etag null, and without a reset no
            // If-None-Match header is written; a reset overrides even a stored etag.
            String etag = getEtagFromSharedPreference(keyMapEtag, null);
            if (mResetEtag) {
                etag = "xxxx";
            }
            if(etag != null) {
                header.setIfNoneMatch(etag);
            }
        }
    }

    /**
     * The three preference helpers pass their key and fallback straight to BookFileUtils; etags
     * use its separate getEtag lookup.
     */
    protected String getEtagFromSharedPreference(String keyEtagString, String defaultValue) {
        return BookFileUtils.getEtag(keyEtagString, defaultValue);
    }

    protected String getStringFromSharedPreference(String flag, String defaultValue) {
        return BookFileUtils.getPreference(flag, defaultValue);
    }

    protected void saveStringToSharedPreference(String key, String value) {
        BookFileUtils.putPreference(key, value);
    }

    /**
     * Builder.header replaces any User-Agent already on the builder, while addHeader appends, so a
     * builder that already holds Accept, Authorization or the other names would carry two values
     * for them.
     */
    protected com.squareup.okhttp.Request addOkHttpHeaderTemplete(com.squareup.okhttp.Request.Builder builder) {
        com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");

        // Only "ME_102" selects the MelnevexMe User-Agent, e.g. "MelnevexMe/3.2/OkHttp Headers.java".
        // The Authorization token comes from the session user, not from LibraryManager.
        boolean isAis = LibraryManager.getDefault().getClientCode().equals("ME_102");

        com.squareup.okhttp.Request.Builder header = builder
                .header("User-Agent", isAis ? "MelnevexMe/" + LibraryManager.getDefault().getAppVersion() + "/OkHttp Headers.java" : "Melnevex/" + LibraryManager.getDefault().getAppVersion() + "/OkHttp Headers.java")
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Authorization", "Token token=\"" + SessionManager.getInstance().getSession().getUser().getToken().getAccessToken() + "\"")
                .addHeader("Melnevex-Me-App-Version" , LibraryManager.getDefault().getAppVersion());

        // The flag name follows the same "ME_102" choice as the User-Agent.
        if (SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest()) {
            if (isAis) {
                header.addHeader("Melnevex-Me-Flags", "d");
            } else {
                header.addHeader("Melnevex-Flags", "d");
            }
        }

        if (LibraryManager.getDefault().getRestApiKey() != null) {
            header.addHeader("Melnevex-Me-Rest-API-Key",  LibraryManager.getDefault().getRestApiKey());
        }


        return header.build();
    }


    /**
     * This is an exact, case-sensitive match: a missing header, "GZIP" or a list such as "gzip,
     * br" all return false.
     */
    protected boolean isResponseGzip(com.squareup.okhttp.Headers response) {
        String header = response.get("Content-Encoding");

        return header != null && header.equals("gzip");
    }
}
