package melnevex.lib.ookbeeme.service;

import melnevex.lib.BookFileUtils;
import melnevex.lib.v3.config.LibraryManager;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

/**
 * Base for requests whose interceptor adds language, JSON type, app version and identity values to
 * every call, plus a stored etag when enabled.
 */
public abstract class EtagSpiceRequest<T> extends com.octo.android.robospice.f.c.a_2<T> {
    private String url;
    private String mKeyMapEtag;
    private boolean enableEtag;

    protected boolean mResetEtag;

    public EtagSpiceRequest(String url, Class<T> clazz) {
        super(clazz);
        this.url = url;

        this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
            @Override
            public void a(com.octo.android.robospice.d.a.e_2 counter) {

            }

            @Override
            public int a() {
                return 0;
            }

            @Override
            public long b() {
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
     * Always null in this class.
     */
    public T getCache() {
        return null;
    }


    /**
     * Builds a new template each call. Its interceptor first runs the interceptor of
     * getRestTemplate() and then changes the headers of that result. Converters and the other two
     * copied settings come from super.getRestTemplate().
     */
    protected org.g.e.a.k_2 getCustomHeaderRest() {
        org.g.e.a.k_2 mainRest = super.getRestTemplate();
        org.g.e.a.k_2 restTemplate = null;

        org.g.c.a.g_2 gzipInterceptor = new org.g.c.a.g_2() {
            @Override
            public org.g.c.a.e_2 a(URI url, org.g.c.f_2 message) throws IOException {
                org.g.c.a.e_2 result = getRestTemplate().a().a(url, message);
                EtagSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
                    @Override
                    public void a(com.octo.android.robospice.d.a.e_2 counter) {

                    }

                    @Override
                    public int a() {
                        return 0;
                    }

                    @Override
                    public long b() {
                        return 0;
                    }
                });

                org.g.c.a_2 cLanguage = org.g.c.a_2.c;
                org.g.c.j_2 cContAppJson = new org.g.c.j_2("application", "json");

                String lang = Locale.getDefault().getLanguage();

                org.g.c.c_2 header = result.b();

                // The language value is "<lang>;q=1" from the device locale, e.g. "th;q=1" when
                // the default locale language is Thai.
                header.a(lang + ";q=1");
                header.a(cLanguage);
                header.a(cContAppJson);

                // The etag step runs before addVersionApp, and neither step reads what the other
                // writes.
                checkCanEnableEtag(header, mKeyMapEtag);
                addVersionApp(header);

                return result;
            }
        };

        restTemplate = new org.g.e.a.k_2(gzipInterceptor);

        List converters = mainRest.c();
        converters.add(new org.g.c.b.c_2());
        converters.add(new org.g.c.b.i_2());
        converters.add(new org.g.c.b.b.a_2());
        restTemplate.b(mainRest.c());
        restTemplate.a(mainRest.b());
        restTemplate.a(mainRest.d());

        return restTemplate;
    }

    /**
     * Same steps as getCustomHeaderRest, but it finishes with addVersionApp1. That sends the auth
     * token from LibraryManager instead of the app-version and REST API key values.
     */
    protected org.g.e.a.k_2 getCustomHeaderRestSkillLane() {
        org.g.e.a.k_2 mainRest = super.getRestTemplate();
        org.g.e.a.k_2 restTemplate = null;

        org.g.c.a.g_2 gzipInterceptor = new org.g.c.a.g_2() {
            @Override
            public org.g.c.a.e_2 a(URI url, org.g.c.f_2 message) throws IOException {
                org.g.c.a.e_2 result = getRestTemplate().a().a(url, message);
                EtagSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
                    @Override
                    public void a(com.octo.android.robospice.d.a.e_2 counter) {

                    }

                    @Override
                    public int a() {
                        return 0;
                    }

                    @Override
                    public long b() {
                        return 0;
                    }
                });

                org.g.c.a_2 cLanguage = org.g.c.a_2.c;
                org.g.c.j_2 cContAppJson = new org.g.c.j_2("application", "json");

                String lang = Locale.getDefault().getLanguage();

                org.g.c.c_2 header = result.b();

                header.a(lang + ";q=1");
                header.a(cLanguage);
                header.a(cContAppJson);

                checkCanEnableEtag(header, mKeyMapEtag);
                addVersionApp1(header);

                return result;
            }
        };

        restTemplate = new org.g.e.a.k_2(gzipInterceptor);

        List converters = mainRest.c();
        converters.add(new org.g.c.b.c_2());
        converters.add(new org.g.c.b.i_2());
        converters.add(new org.g.c.b.b.a_2());
        restTemplate.b(mainRest.c());
        restTemplate.a(mainRest.b());
        restTemplate.a(mainRest.d());

        return restTemplate;
    }

    /**
     * getClientCode() and the whole session, account and user chain must be non-null, or this
     * throws NullPointerException. Only client code "ME_102" counts as isAis here.
     */
    protected void addVersionApp(org.g.c.c_2 header) {
        header.c("Melnevex-Me-App-Version", LibraryManager.getDefault().getAppVersion());

        // The REST API key entry is left out when LibraryManager has none.
        if (LibraryManager.getDefault().getRestApiKey() != null) {
            header.c("Melnevex-Me-Rest-API-Key",  LibraryManager.getDefault().getRestApiKey());
        }

        boolean isAis = LibraryManager.getDefault().getClientCode().equals("ME_102");

        if (SessionManager.getInstance().getSession().getAccount().getUser().isDebugMode()) {
            if (isAis) {
                header.c("Melnevex-Me-Flags", "d");
            } else {
                header.c("Melnevex-Flags", "d");
            }
        }

        // Any agent already present is kept after the app identity. With version 3.2, "Dalvik"
        // becomes "Melnevex/3.2/Dalvik"; with no agent the result is just "Melnevex/3.2".
        String agent = header.d();
        if (isAis) {
            String identity = "MelnevexMe/" + LibraryManager.getDefault().getAppVersion();
            header.c((agent != null) ? identity + "/" + agent : identity);
        } else {
            String identity = "Melnevex/" + LibraryManager.getDefault().getAppVersion();
            header.c((agent != null) ? identity + "/" + agent : identity);
        }
    }

    protected void addVersionApp1(org.g.c.c_2 header) {
        // A null auth token is concatenated as text, giving Token token="null".
        header.c("Authorization","Token token=\"" + LibraryManager.getDefault().getAuthToken() + "\"");
        // Unlike addVersionApp, "AIS_102" also selects the MelnevexMe identity and flag names.
        boolean isAis = LibraryManager.getDefault().getClientCode().equals("ME_102") || LibraryManager.getDefault().getClientCode().equals("AIS_102");

        if (SessionManager.getInstance().getSession().getAccount().getUser().isDebugMode()) {
            if (isAis) {
                header.c("Melnevex-Me-Flags", "d");
            } else {
                header.c("Melnevex-Flags", "d");
            }
        }

        String agent = header.d();
        if (isAis) {
            String identity = "MelnevexMe/" + LibraryManager.getDefault().getAppVersion();
            header.c((agent != null) ? identity + "/" + agent : identity);
        } else {
            String identity = "Melnevex/" + LibraryManager.getDefault().getAppVersion();
            header.c((agent != null) ? identity + "/" + agent : identity);
        }
    }

    /**
     * When etags are enabled, adds the etag stored under the given key to the headers.
     * If a reset is requested, a placeholder etag is sent instead.
     */
    protected void checkCanEnableEtag(org.g.c.c_2 header, String keyMapEtag) {
        // Nothing is added unless enableEtag is true (false until setEnableEtag) and a key is
        // given. With mResetEtag set, a value is sent even when nothing is stored.
        if (enableEtag && keyMapEtag != null) {
            String etag = getEtagFromSharedPreference(keyMapEtag, null);
            if (mResetEtag) {
                etag = "xxxx";
            }
            if(etag != null) {
                header.b(etag);
            }
        }
    }

    protected String getEtagFromSharedPreference(String keyEtagString, String defaultValue) {
        return BookFileUtils.getEtag(keyEtagString, defaultValue);
    }

    protected String getStringFromSharedPreference(String flag, String defaultValue) {
        return BookFileUtils.getString(flag, defaultValue);
    }

    protected void saveStringToSharedPreference(String key, String value) {
        BookFileUtils.putString(key, value);
    }

    protected com.squareup.okhttp.Request addOkHttpHeaderTemplete(com.squareup.okhttp.Request.Builder builder) {
        com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");

        // Only "ME_102" selects the MelnevexMe User-Agent, e.g. "MelnevexMe/3.2/OkHttp Headers.java".
        // The Authorization token comes from the session user, not from LibraryManager.
        boolean isAis = LibraryManager.getDefault().getClientCode().equals("ME_102");

        com.squareup.okhttp.Request.Builder header = builder
                .header("User-Agent", isAis ? "MelnevexMe/" + LibraryManager.getDefault().getAppVersion() + "/OkHttp Headers.java" : "Melnevex/" + LibraryManager.getDefault().getAppVersion() + "/OkHttp Headers.java")
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Authorization", "Token token=\"" + SessionManager.getInstance().getSession().getAccount().getUser().getAccessToken() + "\"")
                .addHeader("Melnevex-Me-App-Version" , LibraryManager.getDefault().getAppVersion());

        if (SessionManager.getInstance().getSession().getAccount().getUser().isDebugMode()) {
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
     * Exact, case-sensitive match. A missing value, "GZIP" or "gzip, deflate" all give false.
     */
    protected boolean isResponseGzip(com.squareup.okhttp.Headers response) {
        String header = response.get("Content-Encoding");

        return header != null && header.equals("gzip");
    }
}
