package melnevex.lib.ookbeeme.service;

import android.text.TextUtils;

import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.ParentalControlPrefs;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Request base that adds the per-request token, app code, token version, device id and
 * mature-content values. A null field, or a token version of 0, is left out.
 */
public abstract class TokenSpiceRequest<T> extends com.octo.android.robospice.f.c.a_2<T> {
    private String url;
    private org.g.e.a.k_2 mMainRest;
    /**
     * Values meant for setTokenVersion. Any value above 0 is sent as its decimal text.
     */
    public static int TOKEN_VERSION_1 = 1;
    public static int TOKEN_VERSION_2 = 2;

    protected String mAppCode;
    protected String mTkAccessToken;
    protected String mAuthorizeToken;
    protected String mDeviceId;
    protected int mTokenVersion;
    protected String mHideMature;

    private com.octo.android.robospice.g.b_2 mDefaultRetryPolicy = new com.octo.android.robospice.g.b_2() {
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
    };

    public TokenSpiceRequest(String url, Class<T> clazz, String appCode) {
        super(clazz);
        this.url = url;
        this.mAppCode = appCode;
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

    protected String getUrl() {
        return url;
    }

    protected String getAppcode() {
        return mAppCode;
    }

    protected org.g.e.a.k_2 getCustomHeaderRestSkillLane() {
        return getCustomHeaderRestSkillLane(mDefaultRetryPolicy);
    }

    /**
     * Each call makes a fresh template and stores it in mMainRest, replacing any earlier one.
     * defaultInterceptor is read from that template before gzipInterceptor is handed to it, and
     * the wrapper calls that earlier value.
     */
    private org.g.e.a.k_2 getCustomHeaderRestSkillLane(com.octo.android.robospice.g.b_2 retryPolicy) {
        org.g.e.a.k_2 restTemplate = null;
        mMainRest = new org.g.e.a.k_2();

        final org.g.c.a.g_2 defaultInterceptor = mMainRest.a();

        org.g.c.a.g_2 gzipInterceptor = new org.g.c.a.g_2() {
            @Override
            public org.g.c.a.e_2 a(URI url, org.g.c.f_2 message) throws IOException {
                org.g.c.a.e_2 result = defaultInterceptor.a(url, message);
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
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

                String lang = "th";
                if (TextUtils.isEmpty(lang)) {
                    lang = Locale.getDefault().getLanguage();
                }

                org.g.c.a_2 cLanguage = org.g.c.a_2.c;
                org.g.c.j_2 cContAppJson = new org.g.c.j_2("application", "json");

                org.g.c.c_2 header = result.b();
                // lang is always "th" here, so this is always "th;q=1", whatever the device
                // locale.
                header.a(lang + ";q=1");
                header.a(cLanguage);
                header.a(cContAppJson);

                addVersionApp1(header);

                return result;
            }
        };

        mMainRest.a(gzipInterceptor);

        // A new converter list: only the JSON converter, which ignores unknown properties, and
        // then the default one. Converters of other templates are not reused.
        List converters = new ArrayList<>();

        org.g.c.b.b.b_2 jsonConverter = new org.g.c.b.b.b_2();
        jsonConverter.b().a(com.d.a.c.h_2.FAIL_ON_UNKNOWN_PROPERTIES, false);
        org.g.c.b.i_2 defaultConverter = new org.g.c.b.i_2();

        // config data json exception UnrecognizedPropertyException
        converters.add(jsonConverter);
        converters.add(defaultConverter);
        mMainRest.b(converters);
        restTemplate = mMainRest;

        return restTemplate;
    }


    protected void addVersionApp1(org.g.c.c_2 header) {
        addVersionApp1(header, false);
    }

    /**
     * The Authorization entry is always written, even when mAuthorizeToken is null, giving Token
     * token="null". The MelnevexMe branch is taken when mAppCode equals LibraryManager's app code,
     * when the parental level read is exactly 0, or when forceMelnevexMe is set.
     */
    protected void addVersionApp1(org.g.c.c_2 header, boolean forceMelnevexMe) {
        //AuthorizedKey
        header.c("Authorization","Token token=\""+ mAuthorizeToken +"\"");

        if (mAppCode != null) {
            header.c("Melnevex-AppCode", mAppCode);
        }

        if (mTokenVersion > 0) {
            header.c("TokenVersion", mTokenVersion + "");
        }

        if (mDeviceId != null) {
            header.c("DeviceId", mDeviceId);
        }

        if (mHideMature != null) {
            header.c("HideMature", mHideMature);
        }

        // LibraryManager's app code must be non-null. A null mAppCode only makes isMelnevexMe false.
        boolean isMelnevexMe = LibraryManager.getDefault().getAppCode().equals(mAppCode);
        int parentalLevel = ParentalControlPrefs.getDefaultPasswordLevel(null, 2);
        boolean isParental = parentalLevel == 0;

        // On the other branch no app-version entry is sent at all.
        if (isMelnevexMe || isParental || forceMelnevexMe) {
            header.c("Melnevex-Me-App-Version", LibraryManager.getDefault().getAppVersion());
        }

        if (SessionManager.getInstance().getSession().getAccount().getUser().isDebugMode()) {
            if (isMelnevexMe || isParental || forceMelnevexMe) {
                header.c("Melnevex-Me-Flags", "d");
            } else {
                header.c("Melnevex-Flags", "d");
            }
        }

        // With version 3.2 and agent "Dalvik" this becomes "MelnevexMe/3.2/Dalvik" or
        // "Melnevex/3.2/Dalvik". A null agent leaves just the identity.
        String agent = header.d();
        if (isMelnevexMe || isParental || forceMelnevexMe) {
            String identity = "MelnevexMe/" + LibraryManager.getDefault().getAppVersion();
            header.c((agent != null) ? identity + "/" + agent : identity);
        } else {
            String identity = "Melnevex/" + LibraryManager.getDefault().getAppVersion();
            header.c((agent != null) ? identity + "/" + agent : identity);
        }
    }

    /**
     * getCustomHeaderRest2 and getCustomHeaderRest3 build templates with the same steps. Each call
     * replaces mMainRest.
     */
    protected org.g.e.a.k_2 getCustomHeaderRest2() {
        return getCustomHeaderRest2(mDefaultRetryPolicy);
    }


    protected org.g.e.a.k_2 getCustomHeaderRest3() {
        return getCustomHeaderRest3(mDefaultRetryPolicy);
    }


    /**
     * Uses addVersionApp, so the identity depends on the client code and not on mAppCode.
     */
    private org.g.e.a.k_2 getCustomHeaderRest2(com.octo.android.robospice.g.b_2 retryPolicy) {
        org.g.e.a.k_2 restTemplate = null;

        mMainRest = new org.g.e.a.k_2();

        final org.g.c.a.g_2 defaultInterceptor = mMainRest.a();

        org.g.c.a.g_2 gzipInterceptor = new org.g.c.a.g_2() {
            @Override
            public org.g.c.a.e_2 a(URI url, org.g.c.f_2 message) throws IOException {
                org.g.c.a.e_2 result = defaultInterceptor.a(url, message);
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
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

                String lang = "th";
                if (TextUtils.isEmpty(lang)) {
                    lang = Locale.getDefault().getLanguage();
                }

                org.g.c.c_2 header = result.b();

                org.g.c.a_2 cLanguage = org.g.c.a_2.c;
                org.g.c.j_2 cApplicationJSON = new org.g.c.j_2("application", "json");

                header.a(lang + ";q=1");
                header.a(cLanguage);
                header.a(cApplicationJSON);

                addVersionApp(header);

                return result;
            }
        };


        mMainRest.a(gzipInterceptor);

        List converters = mMainRest.c();

        converters.add(new org.g.c.b.c_2());
        converters.add(new org.g.c.b.i_2());
        converters.add(new org.g.c.b.b.a_2());

        mMainRest.b(mMainRest.c());
        mMainRest.a(mMainRest.b());
        mMainRest.a(mMainRest.d());

        restTemplate = mMainRest;

        return restTemplate;
    }


    private org.g.e.a.k_2 getCustomHeaderRest3(com.octo.android.robospice.g.b_2 retryPolicy) {
        org.g.e.a.k_2 restTemplate = null;

        mMainRest = new org.g.e.a.k_2();
        final org.g.c.a.g_2 defaultInterceptor = mMainRest.a();

        org.g.c.a.g_2 gzipInterceptor = new org.g.c.a.g_2() {
            @Override
            public org.g.c.a.e_2 a(URI url, org.g.c.f_2 message) throws IOException {
                org.g.c.a.e_2 result = defaultInterceptor.a(url, message);
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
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

                String lang = "th";
                if (TextUtils.isEmpty(lang)) {
                    lang = Locale.getDefault().getLanguage();
                }

                org.g.c.c_2 header = result.b();

                org.g.c.a_2 cLanguage = org.g.c.a_2.c;
                org.g.c.j_2 cApplicationJSON = new org.g.c.j_2("application", "json");

                header.a(lang + ";q=1");
                header.a(cLanguage);
                header.a(cApplicationJSON);

                addVersionApp(header);

                return result;
            }
        };


        mMainRest.a(gzipInterceptor);

        List converters = mMainRest.c();

        converters.add(new org.g.c.b.c_2());
        converters.add(new org.g.c.b.i_2());
        converters.add(new org.g.c.b.b.a_2());

        mMainRest.b(mMainRest.c());
        mMainRest.a(mMainRest.b());
        mMainRest.a(mMainRest.d());

        restTemplate = mMainRest;


        return restTemplate;
    }

    /**
     * Starts from super.getRestTemplate() rather than a fresh template and leaves mMainRest
     * untouched. The language comes from the device locale, not the fixed "th".
     */
    protected org.g.e.a.k_2 getCustomHeaderRest() {
        org.g.e.a.k_2 mainRest = super.getRestTemplate();
        org.g.e.a.k_2 restTemplate = null;

        org.g.c.a.g_2 gzipInterceptor = new org.g.c.a.g_2() {
            @Override
            public org.g.c.a.e_2 a(URI url, org.g.c.f_2 message) throws IOException {
                org.g.c.a.e_2 result = getRestTemplate().a().a(url, message);
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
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
     * Same as getCustomHeaderRest but ends with addVersionApp1 without forcing, so the MelnevexMe
     * branch depends on the app code and the parental level.
     */
    protected org.g.e.a.k_2 getCustomHeaderRestSkillLane2() {
        org.g.e.a.k_2 mainRest = super.getRestTemplate();
        org.g.e.a.k_2 restTemplate = null;

        org.g.c.a.g_2 gzipInterceptor = new org.g.c.a.g_2() {
            @Override
            public org.g.c.a.e_2 a(URI url, org.g.c.f_2 message) throws IOException {
                org.g.c.a.e_2 result = getRestTemplate().a().a(url, message);
                TokenSpiceRequest.this.setRetryPolicy(new com.octo.android.robospice.g.b_2() {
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


    public void setAuthorzieToken(String authorzieToken) {
        this.mAuthorizeToken = authorzieToken;
    }

    /**
     * Sends the text "true" or "false". Until this is called the entry is left out.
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

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * 0, the field default, and negative values are not sent.
     */
    public void setTokenVersion(int version) {
        mTokenVersion = version;
    }


    /**
     * mTkAccessToken wins over mAuthorizeToken. This class has no setter for it. When both are
     * null no Authorization entry is written.
     */
    protected void addVersionApp(org.g.c.c_2 header) {
        if (mTkAccessToken != null) {
            header.c("Authorization", "Token token=\"" + mTkAccessToken + "\"");
        } else if (mAuthorizeToken != null) {
            header.c("Authorization", "Token token=\"" + mAuthorizeToken + "\"");
        }

        if (mAppCode != null) {
            header.c("Melnevex-AppCode", mAppCode);
        }

        if (mTokenVersion > 0) {
            header.c("TokenVersion", mTokenVersion + "");
        }

        if (mDeviceId != null) {
            header.c("DeviceId", mDeviceId);
        }

        if (mHideMature != null) {
            header.c("HideMature", mHideMature);
        }

        header.c("Melnevex-TK-Rest-API-Key", "YOUR_TK_REST_API_KEY");

        // Only "ME_102" counts as isAis here, unlike addVersionApp1, which decides from mAppCode
        // and the parental level.
        boolean isAis = LibraryManager.getDefault().getClientCode().equals("ME_102");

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
     * The MelnevexMe identity is chosen by client code "ME_102" only. Authorization uses the session
     * user's access token, not mAuthorizeToken, and the app-version entry is sent on both
     * branches.
     */
    protected com.squareup.okhttp.Request addOkHttpHeaderTemplete(com.squareup.okhttp.Request.Builder builder) {
        com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");

        // getClientCode() must be non-null, and so must the session, account and user chain read
        // below.
        boolean isMelnevexMe = LibraryManager.getDefault().getClientCode().equals("ME_102");

        com.squareup.okhttp.Request.Builder header = builder
                .header("User-Agent", isMelnevexMe ? "MelnevexMe/" + LibraryManager.getDefault().getAppVersion() + "/OkHttp Headers.java" : "Melnevex/" + LibraryManager.getDefault().getAppVersion() + "/OkHttp Headers.java")
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("Authorization", "Token token=\"" + SessionManager.getInstance().getSession().getAccount().getUser().getAccessToken() + "\"")
                .addHeader("Melnevex-Me-App-Version" , LibraryManager.getDefault().getAppVersion());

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

        if (SessionManager.getInstance().getSession().getAccount().getUser().isDebugMode()) {
            if (isMelnevexMe) {
                header.addHeader("Melnevex-Me-Flags", "d");
            } else {
                header.addHeader("Melnevex-Flags", "d");
            }
        }

        LibraryManager.getDefault().getRestApiKey();
        String appTkKey = "YOUR_TK_REST_API_KEY";
        header.addHeader("Melnevex-Me-Rest-API-Key", appTkKey);

        return header.build();
    }



}
