/*
 * Holds process-wide settings as static fields: mutable flags that screens set and read to share
 * state, and constants for widget paths, cache times and prices. No code here resets the flags, so
 * each keeps its value until code sets it again or the process ends. STORE_CODE copies
 * StorageConfig.appKey once, when AppConfig is first loaded, and does not read it live. If
 * AppConfig loads before that key is assigned, STORE_CODE keeps the earlier value.
 */
package com.app;

import java.util.Comparator;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * App-wide build flags, screen flags and constants. The screens set the flags at run time; the
 * constants name the app's widgets, request cache times and currency.
 */
public class AppConfig {

    public static boolean DEBUG = false;

    /** Set once the layout in use is known; phone layout until then. */
    public static boolean isTablet = false;
    public static boolean isNightTheme = false;

    public static boolean useBookItemView = false;
    public static boolean useMenuLayout = false;
    public static boolean useAlternateRows = false;
    public static boolean useNewLayout = false;
    /** Reviews can be written on the book detail screen. */
    public static boolean enabled = true;

    /** Set after a purchase, a redeemed code or a restore, so the screens reload what the user owns. */
    public static boolean purchased = false;
    public static boolean redeemed = false;
    public static boolean promotionRedeemed = false;
    public static boolean restorePurchased = false;

    /** The audio catalog's widget of all audio books, and the catalog list under it. */
    public static final String AUDIOWIDGETID = "widgets/audiobooks";
    /**
     * This is an alias with the same value, so both names refer to one path.
     */
    public static final String AUDIO_WIDGET = AUDIOWIDGETID;
    /**
     * Unlike the widget path above, this field is not final and can be changed at run time.
     */
    public static String audioCatalogUrl = "catalog/audiobooks";

    /** The app code as the store and the sign-up requests know it, and this client's device type. */
    public static String STORE_CODE = StorageConfig.appKey;
    public static final String DEVICE_TYPE = "android";

    public static String getCurrencyUnit() {
        // The leading space lets the unit follow a number directly: "120" + getCurrencyUnit()
        // gives "120 THB".
        return " THB";
    }

    public static String getCurrencySymbol() {
        // The symbol also starts with a space, so it can be placed right after the amount.
        return " \u0E3F";
    }

    public static boolean isGooglePlayEnabled() {
        // Always returns true; no setting is read.
        return true;
    }

    /** How long the request manager may answer from its cache, in milliseconds. */
    public static class RequestFlags {
        /**
         * 60 * 1000 ms is one minute; the six names below are aliases of this same value.
         */
        public static final long CACHE_DURATION = 60 * 1000L;
        public static final long CACHE = CACHE_DURATION;
        public static final long CACHE_EXPIRY = CACHE_DURATION;
        public static final long DEFAULT_CACHE = CACHE_DURATION;
        public static final long cacheDuration = CACHE_DURATION;
        public static final long defaultFlag = CACHE_DURATION;
        public static final long cacheMode = CACHE_DURATION;
        /** Pause between two reads of the download progress. */
        public static final long POLL_INTERVAL = 1000L;
    }

    public static class CacheDuration {
        /** Always asked again: the item's comments are loaded again after a comment is posted. */
        public static final long DEFAULT = com.octo.android.robospice.persistence.DurationInMillis.ALWAYS_EXPIRED;
        /**
         * One minute, the same as RequestFlags.CACHE_DURATION.
         */
        public static final long SAMPLE_INFO = RequestFlags.CACHE_DURATION;
    }

    public static class ComparatorHolder {
        /** Audio books in the catalog's order. */
        public static final Comparator<ObAudioBookInfo> COMPARATOR = new Comparator<ObAudioBookInfo>() {
            @Override
            public int compare(ObAudioBookInfo lhs, ObAudioBookInfo rhs) {
                // Integer.compare sorts in ascending order without the overflow that subtracting
                // two ids can cause; order 2 sorts before order 5.
                return Integer.compare(lhs.getOrderId(), rhs.getOrderId());
            }
        };

        /** Sub-widgets in their widget order. */
        public static final Comparator<WidgetInfo> comparator = new Comparator<WidgetInfo>() {
            @Override
            public int compare(WidgetInfo lhs, WidgetInfo rhs) {
                // Uses the same ascending rule, on the widget order.
                return Integer.compare(lhs.getOrderWidget(), rhs.getOrderWidget());
            }
        };
    }

    /**
     * The audio shop stand's widgets. The core widget list names each one; the link URLs are
     * filled in from that list the first time the stand loads.
     */
    public static class Config {
        /**
         * A relative path, like the other widget paths in this class.
         */
        public static final String URL_V3_CORE_WIDGET = "widgets/core";

        public static final String LATEST_WIDGET_NAME = "latest";
        public static final String HERO_WIDGET_NAME = "hero";
        public static final String RECOMMEND_WIDGET_NAME = "recommend";
        public static final String COMMING_SOON_WIDGET_NAME = "coming_soon";
        public static final String PROMO_WIDGET_NAME = "promotion";
        public static final String TOPTWENTY_WIDGET_NAME = "top_twenty";

        public static String LATEST_WIDGET_URL = "";
        public static String latestWidgetRequestUrl = "";
        public static String heroWidgetRequestUrl = "";
        public static String demandWidget = "";
        public static String Promo_WIDGET_URL = "";
        public static String TopTwenty_WIDGET_URL = "";
    }
}
