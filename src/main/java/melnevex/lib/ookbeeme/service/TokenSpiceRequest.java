/*
 * Base class for RoboSpice Spring requests that carry token state into the headers of every HTTP
 * request: app code, access and authorize tokens, device id, token version and the hide-mature
 * flag. A subclass sets that state through the constructor and setters, then obtains a
 * RestTemplate from one of the builder methods. Each builder installs a request factory that
 * decorates requests at creation time with language, gzip and JSON headers, followed by
 * addVersionApp or addVersionApp1, so the fields must be set before the request executes. Some
 * builders wrap the spice-supplied template. getCustomHeaderRestSkillLane, getCustomHeaderRest2
 * and getCustomHeaderRest3 instead create a new template, store it in mMainRest and fix the
 * language to Thai. addOkHttpHeaderTemplete produces a comparable header set for OkHttp requests.
 */
package melnevex.lib.ookbeeme.service;

import android.text.TextUtils;

import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.ParentalControlPrefs;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class TokenSpiceRequest<T> extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<T> {
    /**
     * Kept only for getUrl; the builders do not read it.
     */
    private String url;
    /**
     * Replaced by a new template on every call to getCustomHeaderRestSkillLane,
     * getCustomHeaderRest2 or getCustomHeaderRest3, so it holds whichever was built last.
     */
    private org.springframework.web.client.RestTemplate mMainRest;
    /**
     * Values that can be passed to setTokenVersion; any value above 0 is sent as the TokenVersion
     * header. Both fields are public and non-final, so other code can change them.
     */
    public static int TOKEN_VERSION_1 = 1;
    public static int TOKEN_VERSION_2 = 2;

    /**
     * Set by the constructor. Sent as Melnevex-AppCode when non-null, and compared with
     * LibraryManager's app code to choose the MelnevexMe branch in addVersionApp1.
     */
    protected String mAppCode;
    /**
     * Checked before mAuthorizeToken in addVersionApp; this class has no setter for it, so only
     * subclasses assign it.
     */
    protected String mTkAccessToken;
    /**
     * Set through setAuthorzieToken; addVersionApp1 writes it into Authorization even when it is
     * null.
     */
    protected String mAuthorizeToken;
    /**
     * Sent as DeviceId when non-null; getDeviceId returns the same field.
     */
    protected String mDeviceId;
    /**
     * Defaults to 0, which leaves the TokenVersion header out.
     */
    protected int mTokenVersion;
    /**
     * Null until setHideMature is called, then "true" or "false"; null means no HideMature header.
     */
    protected String mHideMature;

    /**
     * Zero retries and zero delay; the no-argument builders hand it to their private overloads.
     */
    private com.octo.android.robospice.retry.RetryPolicy mDefaultRetryPolicy = new com.octo.android.robospice.retry.RetryPolicy() {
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
    };

    /**
     * Installs its own zero-retry, zero-delay policy instance; the retry policy is also reset on
     * each request the builders create.
     */
    public TokenSpiceRequest(String url, Class<T> clazz, String appCode) {
        super(clazz);
        this.url = url;
        this.mAppCode = appCode;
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

    protected String getUrl() {
        return url;
    }

    /**
     * Returns the app code given to the constructor, which may be null.
     */
    protected String getAppcode() {
        return mAppCode;
    }

    /**
     * Calls the private builder with the default policy; each call replaces mMainRest.
     */
    protected org.springframework.web.client.RestTemplate getCustomHeaderRestSkillLane() {
        return getCustomHeaderRestSkillLane(mDefaultRetryPolicy);
    }

    /**
     * Builds a fresh RestTemplate rather than using the spice-supplied one. Its only converters
     * are a Jackson converter that ignores unknown JSON fields and then a String converter. Each
     * request gets Accept-Language "th;q=1", gzip Accept-Encoding, JSON Content-Type and the
     * addVersionApp1 headers without forcing.
     */
    private org.springframework.web.client.RestTemplate getCustomHeaderRestSkillLane(com.octo.android.robospice.retry.RetryPolicy retryPolicy) {
        org.springframework.web.client.RestTemplate restTemplate = null;
        mMainRest = new org.springframework.web.client.RestTemplate();

        // The default factory is captured before setRequestFactory replaces it; afterwards
        // getRequestFactory would return the wrapper, and delegating to that would recurse.
        final org.springframework.http.client.ClientHttpRequestFactory defaultInterceptor = mMainRest.getRequestFactory();

        org.springframework.http.client.ClientHttpRequestFactory gzipInterceptor = new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod message) throws IOException {
                org.springframework.http.client.ClientHttpRequest result = defaultInterceptor.createRequest(url, message);
                // Every created request re-installs a zero-retry, zero-delay policy on this
                // request object.
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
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

                // The language is fixed to Thai, so the device locale does not affect this header.
                String lang = "th";
                if (TextUtils.isEmpty(lang)) {
                    lang = Locale.getDefault().getLanguage();
                }

                org.springframework.http.ContentCodingType cLanguage = org.springframework.http.ContentCodingType.GZIP;
                org.springframework.http.MediaType cContAppJson = new org.springframework.http.MediaType("application", "json");

                org.springframework.http.HttpHeaders header = result.getHeaders();
                header.setAcceptLanguage(lang + ";q=1");
                header.setAcceptEncoding(cLanguage);
                header.setContentType(cContAppJson);

                addVersionApp1(header);

                return result;
            }
        };

        // From here on, every request made through mMainRest passes through the wrapper.
        mMainRest.setRequestFactory(gzipInterceptor);

        List converters = new ArrayList<>();

        // Jackson is listed first, so JSON bodies are handled by it before the String converter is
        // considered.
        org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jsonConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
        jsonConverter.getObjectMapper().configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        org.springframework.http.converter.StringHttpMessageConverter defaultConverter = new org.springframework.http.converter.StringHttpMessageConverter();

        // config data json exception UnrecognizedPropertyException
        converters.add(jsonConverter);
        converters.add(defaultConverter);
        // Replaces the template's default converter list entirely, so the Form and Gson converters
        // used by other builders are absent here.
        mMainRest.setMessageConverters(converters);
        restTemplate = mMainRest;

        return restTemplate;
    }


    /**
     * Delegates with forceMelnevexMe false, leaving the branch to the app code and parental level.
     */
    protected void addVersionApp1(org.springframework.http.HttpHeaders header) {
        addVersionApp1(header, false);
    }

    /**
     * The Authorization entry is always written, even when mAuthorizeToken is null, giving Token
     * token="null". The MelnevexMe branch is taken when mAppCode equals LibraryManager's app code,
     * when the parental level read is exactly 0, or when forceMelnevexMe is set.
     */
    protected void addVersionApp1(org.springframework.http.HttpHeaders header, boolean forceMelnevexMe) {
        //AuthorizedKey
        header.set("Authorization","Token token=\""+ mAuthorizeToken +"\"");

        // Optional headers are set only when their field is set: non-null strings, and a token
        // version above 0 (version 2 is sent as "2").
        if (mAppCode != null) {
            header.set("Melnevex-AppCode", mAppCode);
        }

        if (mTokenVersion > 0) {
            header.set("TokenVersion", mTokenVersion + "");
        }

        if (mDeviceId != null) {
            header.set("DeviceId", mDeviceId);
        }

        if (mHideMature != null) {
            header.set("HideMature", mHideMature);
        }

        // LibraryManager's app code must be non-null. A null mAppCode only makes isMelnevexMe false.
        boolean isMelnevexMe = LibraryManager.getDefault().getAppCode().equals(mAppCode);
        // Any level other than exactly 0, for example 2, leaves isParental false.
        int parentalLevel = ParentalControlPrefs.getDefaultPasswordLevel(null, 2);
        boolean isParental = parentalLevel == 0;

        // Only the MelnevexMe branch sends the app-version header; otherwise it is omitted.
        if (isMelnevexMe || isParental || forceMelnevexMe) {
            header.set("Melnevex-Me-App-Version", LibraryManager.getDefault().getAppVersion());
        }

        // The debug flag "d" is sent only for a global-test session token; its header name follows
        // the same three-way condition as the User-Agent.
        if (SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest()) {
            if (isMelnevexMe || isParental || forceMelnevexMe) {
                header.set("Melnevex-Me-Flags", "d");
            } else {
                header.set("Melnevex-Flags", "d");
            }
        }

        // With version 3.2 and agent "Dalvik" this becomes "MelnevexMe/3.2/Dalvik" or
        // "Melnevex/3.2/Dalvik". A null agent leaves just the identity.
        String agent = header.getUserAgent();
        if (isMelnevexMe || isParental || forceMelnevexMe) {
            String identity = "MelnevexMe/" + LibraryManager.getDefault().getAppVersion();
            header.setUserAgent((agent != null) ? identity + "/" + agent : identity);
        } else {
            String identity = "Melnevex/" + LibraryManager.getDefault().getAppVersion();
            header.setUserAgent((agent != null) ? identity + "/" + agent : identity);
        }
    }

    /**
     * Public entry points that pass the default zero-retry policy to the private builders of the
     * same name.
     */
    protected org.springframework.web.client.RestTemplate getCustomHeaderRest2() {
        return getCustomHeaderRest2(mDefaultRetryPolicy);
    }


    protected org.springframework.web.client.RestTemplate getCustomHeaderRest3() {
        return getCustomHeaderRest3(mDefaultRetryPolicy);
    }


    /**
     * Creates a new RestTemplate, stores it in mMainRest and wraps its default factory, so
     * requests carry Thai Accept-Language, gzip, JSON Content-Type and the addVersionApp headers.
     * Form, String and Gson converters are appended after the template's default ones.
     */
    private org.springframework.web.client.RestTemplate getCustomHeaderRest2(com.octo.android.robospice.retry.RetryPolicy retryPolicy) {
        org.springframework.web.client.RestTemplate restTemplate = null;

        mMainRest = new org.springframework.web.client.RestTemplate();

        // Captured before the replacement for the same reason as in getCustomHeaderRestSkillLane:
        // the wrapper must delegate to the original factory.
        final org.springframework.http.client.ClientHttpRequestFactory defaultInterceptor = mMainRest.getRequestFactory();

        org.springframework.http.client.ClientHttpRequestFactory gzipInterceptor = new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod message) throws IOException {
                org.springframework.http.client.ClientHttpRequest result = defaultInterceptor.createRequest(url, message);
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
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

                String lang = "th";
                if (TextUtils.isEmpty(lang)) {
                    lang = Locale.getDefault().getLanguage();
                }

                org.springframework.http.HttpHeaders header = result.getHeaders();

                org.springframework.http.ContentCodingType cLanguage = org.springframework.http.ContentCodingType.GZIP;
                org.springframework.http.MediaType cApplicationJSON = new org.springframework.http.MediaType("application", "json");

                header.setAcceptLanguage(lang + ";q=1");
                header.setAcceptEncoding(cLanguage);
                header.setContentType(cApplicationJSON);

                // Unlike the SkillLane builder, this uses addVersionApp, where Authorization
                // prefers mTkAccessToken and the branch depends only on the client code.
                addVersionApp(header);

                return result;
            }
        };


        mMainRest.setRequestFactory(gzipInterceptor);

        // RestTemplate picks the first converter that can handle a type, so the default converters
        // are tried before the appended Gson converter.
        List converters = mMainRest.getMessageConverters();

        converters.add(new org.springframework.http.converter.FormHttpMessageConverter());
        converters.add(new org.springframework.http.converter.StringHttpMessageConverter());
        converters.add(new org.springframework.http.converter.json.GsonHttpMessageConverter());

        mMainRest.setMessageConverters(mMainRest.getMessageConverters());
        mMainRest.setInterceptors(mMainRest.getInterceptors());
        mMainRest.setErrorHandler(mMainRest.getErrorHandler());

        restTemplate = mMainRest;

        return restTemplate;
    }


    /**
     * Same construction and headers as getCustomHeaderRest2: a new template in mMainRest, fixed
     * Thai language, addVersionApp, and Form, String and Gson converters appended to the defaults.
     */
    private org.springframework.web.client.RestTemplate getCustomHeaderRest3(com.octo.android.robospice.retry.RetryPolicy retryPolicy) {
        org.springframework.web.client.RestTemplate restTemplate = null;

        mMainRest = new org.springframework.web.client.RestTemplate();
        // Captured before setRequestFactory for the same recursion reason as in
        // getCustomHeaderRest2.
        final org.springframework.http.client.ClientHttpRequestFactory defaultInterceptor = mMainRest.getRequestFactory();

        org.springframework.http.client.ClientHttpRequestFactory gzipInterceptor = new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod message) throws IOException {
                org.springframework.http.client.ClientHttpRequest result = defaultInterceptor.createRequest(url, message);
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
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

                String lang = "th";
                if (TextUtils.isEmpty(lang)) {
                    lang = Locale.getDefault().getLanguage();
                }

                org.springframework.http.HttpHeaders header = result.getHeaders();

                org.springframework.http.ContentCodingType cLanguage = org.springframework.http.ContentCodingType.GZIP;
                org.springframework.http.MediaType cApplicationJSON = new org.springframework.http.MediaType("application", "json");

                header.setAcceptLanguage(lang + ";q=1");
                header.setAcceptEncoding(cLanguage);
                header.setContentType(cApplicationJSON);

                addVersionApp(header);

                return result;
            }
        };


        // From here, requests through mMainRest go through the wrapper, which delegates to the
        // captured default factory.
        mMainRest.setRequestFactory(gzipInterceptor);

        List converters = mMainRest.getMessageConverters();

        converters.add(new org.springframework.http.converter.FormHttpMessageConverter());
        converters.add(new org.springframework.http.converter.StringHttpMessageConverter());
        converters.add(new org.springframework.http.converter.json.GsonHttpMessageConverter());

        mMainRest.setMessageConverters(mMainRest.getMessageConverters());
        mMainRest.setInterceptors(mMainRest.getInterceptors());
        mMainRest.setErrorHandler(mMainRest.getErrorHandler());

        restTemplate = mMainRest;


        return restTemplate;
    }

    /**
     * Wraps the spice-supplied template's factory instead of creating a template, uses the device
     * locale for Accept-Language and adds the addVersionApp headers. The spice template's
     * converters, with Form, String and Gson appended, plus its interceptors and error handler,
     * are installed on the returned template.
     */
    protected org.springframework.web.client.RestTemplate getCustomHeaderRest() {
        org.springframework.web.client.RestTemplate mainRest = super.getRestTemplate();
        org.springframework.web.client.RestTemplate restTemplate = null;

        org.springframework.http.client.ClientHttpRequestFactory gzipInterceptor = new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod message) throws IOException {
                // Delegates to the spice-supplied template's factory, not the returned template's,
                // so the wrapper does not call itself.
                org.springframework.http.client.ClientHttpRequest result = getRestTemplate().getRequestFactory().createRequest(url, message);
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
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

                addVersionApp(header);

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
     * Same as getCustomHeaderRest but ends with addVersionApp1 without forcing, so the MelnevexMe
     * branch depends on the app code and the parental level.
     */
    protected org.springframework.web.client.RestTemplate getCustomHeaderRestSkillLane2() {
        org.springframework.web.client.RestTemplate mainRest = super.getRestTemplate();
        org.springframework.web.client.RestTemplate restTemplate = null;

        org.springframework.http.client.ClientHttpRequestFactory gzipInterceptor = new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod message) throws IOException {
                // Delegates to the spice-supplied factory so the wrapper does not call itself.
                org.springframework.http.client.ClientHttpRequest result = getRestTemplate().getRequestFactory().createRequest(url, message);
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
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

                // Uses the device locale, so "en" gives "en;q=1", unlike the fixed Thai of
                // getCustomHeaderRestSkillLane.
                String lang = Locale.getDefault().getLanguage();

                org.springframework.http.HttpHeaders header = result.getHeaders();

                header.setAcceptLanguage(lang + ";q=1");
                header.setAcceptEncoding(cLanguage);
                header.setContentType(cContAppJson);

                // addVersionApp1 builds Authorization from mAuthorizeToken even when
                // mTkAccessToken is set.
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
     * Feeds Authorization in addVersionApp1 every time, and in addVersionApp only when
     * mTkAccessToken is null.
     */
    public void setAuthorzieToken(String authorzieToken) {
        this.mAuthorizeToken = authorzieToken;
    }

    /**
     * Stores the flag as the string sent in the HideMature header; once this is called the header
     * is sent.
     */
    public void setHideMature(boolean isHide) {
        mHideMature = "false";
        if (isHide) {
            mHideMature = "true";
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * A null device id leaves the DeviceId header out.
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * Values of 0 or below leave TokenVersion out; TOKEN_VERSION_2 sends "2".
     */
    public void setTokenVersion(int version) {
        mTokenVersion = version;
    }


    /**
     * Authorization prefers mTkAccessToken, falls back to mAuthorizeToken, and is left unset when
     * both are null, unlike addVersionApp1, which writes "null". The branch depends only on client
     * code "ME_102", and no app-version header is sent here.
     */
    protected void addVersionApp(org.springframework.http.HttpHeaders header) {
        if (mTkAccessToken != null) {
            header.set("Authorization", "Token token=\"" + mTkAccessToken + "\"");
        } else if (mAuthorizeToken != null) {
            header.set("Authorization", "Token token=\"" + mAuthorizeToken + "\"");
        }

        if (mAppCode != null) {
            header.set("Melnevex-AppCode", mAppCode);
        }

        if (mTokenVersion > 0) {
            header.set("TokenVersion", mTokenVersion + "");
        }

        if (mDeviceId != null) {
            header.set("DeviceId", mDeviceId);
        }

        if (mHideMature != null) {
            header.set("HideMature", mHideMature);
        }

        // A fixed literal is sent as the TK REST key; LibraryManager's REST key is not used here.
        header.set("Melnevex-TK-Rest-API-Key", "YOUR_TK_REST_API_KEY");

        boolean isAis = LibraryManager.getDefault().getClientCode().equals("ME_102");

        // getClientCode() and the session, user and token chain must be non-null, as each is
        // dereferenced without checks.
        if (SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest()) {
            if (isAis) {
                header.set("Melnevex-Me-Flags", "d");
            } else {
                header.set("Melnevex-Flags", "d");
            }
        }

        // Prefixes any existing agent the same way as addVersionApp1, for example
        // "Melnevex/3.2/Dalvik" for client codes other than "ME_102".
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
     * The MelnevexMe identity is chosen by client code "ME_102" only. Authorization uses the session
     * user's access token, not mAuthorizeToken, and the app-version entry is sent on both
     * branches.
     */
    protected com.squareup.okhttp.Request addOkHttpHeaderTemplete(com.squareup.okhttp.Request.Builder builder) {
        com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");

        boolean isMelnevexMe = LibraryManager.getDefault().getClientCode().equals("ME_102");

        // Builder.header replaces any User-Agent already on the builder, and the agent ends with
        // the fixed suffix "/OkHttp Headers.java" rather than a previous agent.
        com.squareup.okhttp.Request.Builder header = builder
                .header("User-Agent", isMelnevexMe ? "MelnevexMe/" + LibraryManager.getDefault().getAppVersion() + "/OkHttp Headers.java" : "Melnevex/" + LibraryManager.getDefault().getAppVersion() + "/OkHttp Headers.java")
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Authorization", "Token token=\"" + SessionManager.getInstance().getSession().getUser().getToken().getAccessToken() + "\"")
                .addHeader("Melnevex-Me-App-Version" , LibraryManager.getDefault().getAppVersion());

        // addHeader appends instead of replacing, so if the builder already holds one of these
        // names the request carries both values.
        if (mAppCode != null) {
            header.addHeader("Melnevex-AppCode", mAppCode);
        }

        if (mTokenVersion > 0) {
            header.addHeader("TokenVersion", mTokenVersion + "");
        }

        if (mDeviceId != null) {
            header.addHeader("DeviceId", mDeviceId);
        }

        if (mHideMature != null) {
            header.addHeader("HideMature", mHideMature);
        }

        // The flag name follows the same "ME_102" choice as the User-Agent.
        if (SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest()) {
            if (isMelnevexMe) {
                header.addHeader("Melnevex-Me-Flags", "d");
            } else {
                header.addHeader("Melnevex-Flags", "d");
            }
        }

        LibraryManager.getDefault().getRestApiKey();
        // The REST key header carries this fixed literal, not the value returned by
        // LibraryManager.
        String appTkKey = "YOUR_TK_REST_API_KEY";
        header.addHeader("Melnevex-Me-Rest-API-Key", appTkKey);

        return header.build();
    }



}
