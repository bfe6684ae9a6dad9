/*
 * Holds the application context, a weak reference to the last activity, a cached user token and an
 * ApiSession in one eagerly made instance. Most getters read StorageConfig's static fields on
 * every call, so they follow any change the app makes there; getAppKey, getAppCode, getTkCode and
 * getClientCode all return the same key. The token is read from preferences on first use and
 * written back when it is set. init must run, directly or through attachActivity or
 * ensureConfigured, before preferences are used or the request manager is started.
 */
package melnevex.lib.v3.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.ServiceUrls;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.v3.service.SpiceHelper;
import melnevex.library.DisplayOptions;

/**
 * The app's global context and settings. The app codes, keys and version are the ones the
 * application set in StorageConfig at start; the Me app is the one whose key is ME_CODE. The
 * SkillLane user token is kept in the default SharedPreferences.
 */
public class LibraryManager {

    /**
     * AudioDownloader compares this with the app key to choose which chapter folder layout to use.
     */
    public static final String ME_CODE = "ME_102";
    private static final String PREF_USER_TOKEN = "pref_library_user_token";

    /**
     * Made eagerly when the class loads, so getDefault and getInstance return the same object
     * without locking.
     */
    private static final LibraryManager INSTANCE = new LibraryManager();

    private Context appContext;
    /**
     * Weak, so an activity that has finished can still be garbage collected.
     */
    private WeakReference<Activity> activity;
    private String userToken;
    private final DisplayOptions imageOptions = new DisplayOptions();
    private final ApiSession apiSession = new ApiSession();

    private LibraryManager() {
    }

    public static LibraryManager getDefault() {
        return INSTANCE;
    }

    public static LibraryManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called once by the application; only the application context is kept.
     */
    public void init(Context context) {
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Context getContext() {
        return appContext;
    }

    public Application getApplication() {
        return appContext instanceof Application ? (Application) appContext : null;
    }

    public void attachActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        if (appContext == null) {
            // An attached activity sets the context only if init never ran; later activities just
            // replace the weak reference.
            init(activity);
        }
    }

    /**
     * True when the app context and the app folder are set up; the activity is attached first.
     */
    public boolean ensureConfigured(Activity activity, int requestCode) {
        if (activity != null) {
            attachActivity(activity);
        }
        // False when any of the three is missing, e.g. when the root folder is null.
        return appContext != null && StorageConfig.getRootDir() != null && StorageConfig.getAppDir() != null;
    }

    public String getAppKey() {
        return StorageConfig.appKey;
    }

    public String getAppCode() {
        return StorageConfig.appKey;
    }

    public String getTkCode() {
        return StorageConfig.appKey;
    }

    public String getClientCode() {
        return StorageConfig.appKey;
    }

    public String getMeCode() {
        return ME_CODE;
    }

    /**
     * The version set at start, else the installed package's version name.
     */
    public String getAppVersion() {
        // A non-empty preset version wins; with no context the preset is returned even when it is
        // empty.
        if (!TextUtils.isEmpty(StorageConfig.appVersion) || appContext == null) {
            return StorageConfig.appVersion;
        }
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, the preset is returned as it is.
            return StorageConfig.appVersion;
        }
    }

    /** The TK REST API key, or null when the app has none. */
    public String getSecret() {
        // An empty string is reported as null, so callers need only one check.
        return TextUtils.isEmpty(StorageConfig.appSecret) ? null : StorageConfig.appSecret;
    }

    /** The Me REST API key, or null when the app has none. */
    public String getRestApiKey() {
        return TextUtils.isEmpty(StorageConfig.apiKey) ? null : StorageConfig.apiKey;
    }

    /** The signed-in session's token, or null before the services are set up. */
    public String getAuthToken() {
        ServiceManager services = ServiceManager.getInstance();
        // When ServiceManager has no instance, null comes back without touching the client.
        return services == null ? null : services.getApiClient().getToken();
    }

    /** The SkillLane access token; "" when none was set. */
    public String getUserToken() {
        if (userToken == null) {
            // The first read is cached, including an empty value taken before a context exists, so
            // later calls return it without reading preferences again.
            userToken = appContext == null ? "" : prefs().getString(PREF_USER_TOKEN, "");
        }
        return userToken;
    }

    public void setUserToken(String token) {
        // null is stored as "", so getUserToken never returns null once set.
        userToken = token == null ? "" : token;
        if (appContext != null) {
            // apply writes in the background; without a context the token is kept only in memory.
            prefs().edit().putString(PREF_USER_TOKEN, userToken).apply();
        }
    }

    public File getAppDir() {
        return StorageConfig.getAppDir();
    }

    public DisplayOptions getImageOptions() {
        return imageOptions;
    }

    public ApiSession getApiSession() {
        return apiSession;
    }

    public ApiSession getServices() {
        return apiSession;
    }

    private SharedPreferences prefs() {
        // Needs appContext to be set; each caller here checks it first.
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * The shared request manager and the tokens and service URL that requests made through it use.
     */
    public class ApiSession {
        /**
         * Made lazily under the lock in getRequestService.
         */
        private SpiceHelper spiceHolder;

        /** The holder of the shared request manager, which is started first. */
        public SpiceHelper getSpiceHolder() {
            // Goes through getSpiceManager so the holder exists and its manager is started before
            // the holder is returned.
            getSpiceManager();
            return spiceHolder;
        }

        /** The shared request manager, started on the app context when first asked for. */
        public ApiRequestService getSpiceManager() {
            ApiRequestService manager = getRequestService();
            // Without a context the manager is returned unstarted.
            if (!manager.isStarted() && appContext != null) {
                manager.start(appContext);
            }
            return manager;
        }

        /** The shared request manager, made on first use; the caller starts it. */
        public synchronized ApiRequestService getRequestService() {
            // synchronized so two threads cannot each make a holder.
            if (spiceHolder == null) {
                spiceHolder = new SpiceHelper();
            }
            return spiceHolder.getSpiceManager();
        }

        public String getServiceUrl() {
            return ServiceUrls.getShopUrl();
        }

        public String getUserToken() {
            // Both token getters read the same value through the outer instance, so they load it
            // from preferences the same way.
            return LibraryManager.this.getUserToken();
        }

        public String getAccessToken() {
            return LibraryManager.this.getUserToken();
        }
    }
}
