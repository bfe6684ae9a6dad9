/*
 * Resolves the base URL of each backend service, letting a per-service debug entry from
 * AppPrefs.SwitchServiceUrls pick the production address, the development address or a custom one.
 * Each dispatcher getter looks up its service key. When an entry with a non-empty key exists, the
 * getter branches on the entry's env type; otherwise it falls back to the production helper. The
 * prod and dev helpers hold fixed https addresses and rewrite the scheme to http when the entry's
 * isHttps is false, or, with no entry, when the shared secureUrls flag is false. Nothing is cached
 * in this class, so every call reflects the current map and flag.
 */
package melnevex.lib.api;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import melnevex.lib.debugurl.dialog.model.DebugUrlItem;
import melnevex.lib.v3.storage.AppPrefs;

public class ServiceUrls {

    /**
     * Default scheme rule for every prod and dev helper whose service has no usable debug entry:
     * true keeps https and false rewrites to http. An entry's isHttps replaces this value rather
     * than combining with it, so changing this flag has no effect on services that have an entry.
     */
    public static boolean secureUrls = true;
    public static boolean enableDebugUrls = false;

    private static String overrideHost = "";
    private static String overrideBase = "";

    private static String debugEndpoint = "";

	private static String cloudServiceUrl = "https://cloud-service.example/Service.asmx/";

    private static String proxyHost = "";
    private static String proxyBase = "";


    private static String accountServiceUrl = "https://partner-accounts.example/services/accountservice.svc/json/";
	/**
	 * Fixed checkout address that getCheckoutUrl returns as is; unlike the service bases, it goes
	 * through no debug lookup and no scheme rewrite.
	 */
	private static String checkoutUrl = "https://checkout-shop.example/CheckOutEx.aspx";

    /*********************************************************************************************
     ************************************* [ Dynamic URL ] ***************************************
     *************************************---------------- **************************************/

    public static String getLibraryUrl() {
        // The entry counts only when it is non-null and its key is non-empty; an entry stored with
        // an empty key is treated as absent, and the production URL is returned.
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_library_tk_park");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            switch (item.getEnvType()) {
                case 0:
                    return getLibraryProdUrl();
                case 1:
                    return getLibraryDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            // Any other env type, such as 3 or -1, returns this literal text where a URL is
            // expected, so callers receive a string that is not an address.
            return "url not available";
        }
        // With no usable entry the production library base is used, and its scheme then depends
        // only on secureUrls.
        return getLibraryProdUrl();
    }

    /**
     * Same dispatch as getLibraryUrl, applied to the user key, except that env type 1 leads to the
     * UAT helper.
     */
    public static String getUserUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_user_tk_park");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {

            switch (item.getEnvType()) {
                case 0:
                    return getUserProdUrl();
                case 1:
                    return getUserUatUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";

        }
        return getUserProdUrl();
    }

    public static String getShopUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_shop_tk_park");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {

            switch (item.getEnvType()) {
                case 0:
                    return getShopProdUrl();
                case 1:
                    return getShopDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";

        }
        return getShopProdUrl();
    }

    /**
     * Dispatches on the payment redeem key. Both redeem bases end in android with no trailing
     * slash, unlike most bases in this class.
     */
    public static String getRedeemUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_payment_redeem_googleplay");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {

            switch (item.getEnvType()) {
                case 0:
                    return getRedeemProdUrl();
                case 1:
                    return getRedeemDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";

        }
        return getRedeemProdUrl();
    }


    /*********************************************************************************************
     ************************************* [ SWITCH URL ] ****************************************
     *************************************--------------- **************************************/

	/* User Url */
    public static String getUserUatUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_user_tk_park");
        // ro starts from the global flag and is then overwritten by the entry's isHttps whenever
        // an entry with a non-empty key exists; every prod and dev helper below repeats this rule.
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

       return ro ? StringUtils.replaceOnce("https://library-usersvc-uat.example/", "https://", "http://") : "https://library-usersvc-uat.example/";
    }

    /**
     * Reads the same user key as getUserUrl, so the entry that selected this helper also decides
     * its scheme.
     */
    public static String getUserProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_user_tk_park");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://library-user.example/", "https://", "http://") : "https://library-user.example/";
    }

	/* Library Url */
    public static String getLibraryDevUrl() {
        // Shares the library key with getLibraryUrl and getLibraryProdUrl, so a single entry's
        // isHttps sets the scheme of both the dev and prod library addresses.
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_library_tk_park");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://library-booksvc-dev.example/bookservice.asmx/", "https://", "http://") : "https://library-booksvc-dev.example/bookservice.asmx/";
    }

    /**
     * Production book service base; getLibraryUrl returns it for env type 0 and whenever no usable
     * entry is stored.
     */
    public static String getLibraryProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_library_tk_park");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://library-books.example/bookservice.asmx/", "https://", "http://") : "https://library-books.example/bookservice.asmx/";
    }

	/* Shop Url */
    public static String getShopDevUrl() {
        // Development shop base, selected by env type 1 in getShopUrl.
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_shop_tk_park");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://library-shopsvc-dev.example/BookstoreShopService.svc/json/", "https://", "http://") : "https://library-shopsvc-dev.example/BookstoreShopService.svc/json/";
    }

    public static String getShopProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_shop_tk_park");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://library-shop.example/BookstoreShopService.svc/json/", "https://", "http://") : "https://library-shop.example/BookstoreShopService.svc/json/";
    }

	/* Redeem Url */
    public static String getRedeemDevUrl() {
        // Development redeem base, chosen by env type 1 under the payment redeem key.
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_payment_redeem_googleplay");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://payment-dev.example/android", "https://", "http://") : "https://payment-dev.example/android";
    }

    /**
     * Production redeem base; getRedeemUrl returns it both for env type 0 and when no entry is
     * stored.
     */
    public static String getRedeemProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_payment_redeem_googleplay");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://payment.example/android", "https://", "http://") : "https://payment.example/android";
    }

    /***
     * Audio User Url
     */
    public static String getAuUserUrl() {
        // Audio user dispatch: env type 0 gives production, 1 gives development, 2 gives the
        // custom URL, and anything else gives the placeholder text.
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_auuserapi_service");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            switch (item.getEnvType()) {
                case 0:
                    return getAuUserProdUrl();
                case 1:
                    return getAuUserDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";
        }
        return getAuUserProdUrl();
    }

    /**
     * Production audio user base, also the fallback of getAuUserUrl when no entry exists.
     */
    public static String getAuUserProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_auuserapi_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://audio-user.example/", "https://", "http://") : "https://audio-user.example/";
    }

    /**
     * An entry under the audio user key with isHttps true forces https here even when secureUrls
     * is false.
     */
    public static String getAuUserDevUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_auuserapi_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://audio-usersvc-dev.example/", "https://", "http://") : "https://audio-usersvc-dev.example/";
    }


    /**
     * User Api Url
     */
    public static String getUserApiUrl() {
        // Sends the user API key to the member user helpers. This getter and getUserUrl read
        // different keys, so they can point at different environments at the same time.
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_userapi_service");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            switch (item.getEnvType()) {
                case 0:
                    return getMeUserProdUrl();
                case 1:
                    return getMeUserDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";
        }
        return getMeUserProdUrl();
    }

    /**
     * Member user production base, reached from getUserApiUrl for env type 0 or when no entry
     * exists.
     */
    public static String getMeUserProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_userapi_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://member-user.example/", "https://", "http://") : "https://member-user.example/";
    }

    public static String getMeUserDevUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_userapi_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://member-usersvc-dev.example/", "https://", "http://") : "https://member-usersvc-dev.example/";
    }

    /**
     * Message Url
     */
    public static String getMessageUrl() {
        // Has no env switch: only the scheme follows the message key's entry or secureUrls, and
        // any env type or custom URL on that entry is never read.
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_messageapi_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://message.example/", "https://", "http://") : "https://message.example/";
    }


    /**
     * Sends the catalog key to the member catalog helpers declared further down.
     */
    public static String getCatalogUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_catalog_service");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            switch (item.getEnvType()) {
                case 0:
                    return getMeCatalogProdUrl();
                case 1:
                    return getMeCatalogDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";
        }
        return getMeCatalogProdUrl();
    }

    /* Corporate */
    public static String getCorporateUrl() {
        // Corporate dispatch on its own key; env types 0 and 1 yield the same corporate-courses
        // address, because both helpers hold the same literal.
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_corp_skillane_service");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            switch (item.getEnvType()) {
                case 0:
                    return getCorporateProdUrl();
                case 1:
                    return getCorporateDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";
        }
        return getCorporateProdUrl();
    }

    public static String getCorporateProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_corp_skillane_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://corporate-courses.example/app/", "https://", "http://") : "https://corporate-courses.example/app/";
    }

    /**
     * Holds the same address as getCorporateProdUrl, so only the scheme rule can make the two
     * results differ.
     */
    public static String getCorporateDevUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_corp_skillane_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://corporate-courses.example/app/", "https://", "http://") : "https://corporate-courses.example/app/";
    }

    /**
     * Member catalog production base, used by getCatalogUrl for env type 0 and as its fallback.
     */
    public static String getMeCatalogProdUrl() {

        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_catalog_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://member-catalog.example/", "https://", "http://") : "https://member-catalog.example/";
    }

    public static String getMeCatalogDevUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_catalog_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://member-catalogsvc-dev.example/", "https://", "http://") : "https://member-catalogsvc-dev.example/";
    }

    /**
     * Audio catalog production base, used by getAudioCatalogUrl for env type 0 and as its
     * fallback.
     */
    public static String getAuCatalogProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_audiocatalog_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://audio-catalog.example/", "https://", "http://") : "https://audio-catalog.example/";
    }

    /**
     * Development audio catalog base, reached through env type 1 of the audio catalog key.
     */
    public static String getAuCatalogDevUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_audiocatalog_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://audio-catalogsvc-dev.example/", "https://", "http://") : "https://audio-catalogsvc-dev.example/";
    }

    /**
     * The helpers above are public as well; calling one directly skips env type selection,
     * including custom URLs, but still applies the entry's scheme rule.
     */
    public static String getAudioCatalogUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_audiocatalog_service");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            switch (item.getEnvType()) {
                case 0:
                    return getAuCatalogProdUrl();
                case 1:
                    return getAuCatalogDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";
        }
        return getAuCatalogProdUrl();
    }

    /**
     * Account dispatch using the same 0, 1 and 2 mapping as the other dispatchers; the placeholder
     * text covers every other env type.
     */
    public static String getAccountUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_account_service");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            switch (item.getEnvType()) {
                case 0:
                    return getAccountProdUrl();
                case 1:
                    return getAccountDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";
        }
        return getAccountProdUrl();
    }

    public static String getAccountProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_account_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://accounts.example/", "https://", "http://") : "https://accounts.example/";
    }

    public static String getAccountDevUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_account_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://accountssvc-dev.example/", "https://", "http://") : "https://accountssvc-dev.example/";
    }


    /* User Library */
    public static String getUserLibraryUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_userlibrary_service");

        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            switch (item.getEnvType()) {
                case 0:
                    return getUserLibraryProdUrl();
                case 1:
                    return getUserLibraryDevUrl();
                case 2:
                    return item.getCustomUrl();
            }
            return "url not available";
        }
        return getUserLibraryProdUrl();
    }

    public static String getUserLibraryProdUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_userlibrary_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://userlibrary.example/", "https://", "http://") : "https://userlibrary.example/";
    }

    /**
     * Development user library base, chosen only by env type 1 of the user library key.
     */
    public static String getUserLibraryDevUrl() {
        DebugUrlItem item = AppPrefs.SwitchServiceUrls.getServiceUrlMap().get("key_debug_url_userlibrary_service");
        boolean ro = !secureUrls;
        if (item != null && !TextUtils.isEmpty(item.getKey())) {
            ro = !item.isHttps();
        }

        return ro ? StringUtils.replaceOnce("https://userlibrary-dev.example/", "https://", "http://") : "https://userlibrary-dev.example/";
    }



    /*********************************************************************************************
     ************************************* [ GETTER ] ********************************************
     *************************************---------- **************************************/

    public static String getCheckoutUrl() {
        return checkoutUrl;
    }


    /**
     * Overwrites the stored value exactly as given, with no null or format check; the last call
     * wins.
     */
    public static void setOverrideHost(String host) {
        overrideHost = host;
    }

    /**
     * Same plain overwrite as setOverrideHost, applied to the base value.
     */
    public static void setOverrideBase(String base) {
        overrideBase = base;
    }

    /**
     * Returns the last value given to setDebugEndpoint, or the empty initial value if it was never
     * set.
     */
    public static String getDebugEndpoint() {
        return debugEndpoint;
    }

    /**
     * Static field, so the value is shared by every caller of this class.
     */
    public static void setDebugEndpoint(String value) {
        debugEndpoint = value;
    }


    /**
     * Overwrites the stored proxy host as given; no validation.
     */
    public static void setProxyHost(String host) {
        proxyHost = host;
    }

    /**
     * Overwrites the stored proxy base as given; no validation.
     */
    public static void setProxyBase(String base) {
        proxyBase = base;
    }


}
