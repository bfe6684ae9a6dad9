/*
 * Holds process-wide settings in static fields and resolves the app's storage folders. init
 * records the app name, passes each non-empty host or URL argument to ServiceUrls, then builds
 * <external storage>/melnevex and its App/<appName> folder. loadStoredRoot may then move the root
 * to a path saved in the app-private file "storage", keeping the earlier one as the previous root.
 * init must run before getAppDir, which dereferences appDir, and before loadStoredRoot, which
 * needs appName; the other members are values other classes read and write directly.
 */
package melnevex.lib.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import melnevex.lib.BookFileUtils;
import melnevex.lib.api.ServiceUrls;

public class StorageConfig {

    public static StorageOption[] options;
    private static File rootDir;
    private static File previousRootDir;
    private static File appDir;
    private static File previousAppDir;

    public static int storageKind;
    public static int storageState;
    public static int retryCount;
    public static int maxRetries;
    public static boolean useExternal;
    public static boolean fallbackEnabled;
    public static boolean enabledG = true;
    public static boolean enabledH = true;
    public static boolean forceExternal;
    public static String lastError;
    public static boolean storageReady;
    public static boolean debugEnabled;
    public static int displayMode;
    public static String appPackageName = "melnevex.ais";
    public static String appName;
    public static String customRoot;
    public static int deviceType;
    /**
     * Computed once when the class loads; setHoneycombOverride does not change it.
     */
    public static final boolean isHoneycomb = detectHoneycomb();

    public static String appId = "";
    public static String appKey = "";
    public static String appSecret = "";
    public static String appVersion = "";
    public static String apiKey = "";
    public static String apiSecret = "";
    public static String deviceId = "";
    public static boolean authRequired = false;
    public static String userId = "";
    public static String sessionToken = "";
    public static String clientId = "";
    public static String clientSecret = "";
    public static String language = "";
    public static boolean pushEnabled = false;
    public static String region = "";
    public static String platform = "";
    public static String channel = "";
    public static boolean offlineMode = false;
    public static boolean cacheEnabled = true;
    public static boolean verboseLogging = false;
    /**
     * Set by SessionLoader when it starts restoring the saved session, so a restore runs once.
     */
    public static boolean sessionRestoring = false;
    /**
     * The app's Facebook app id, set from resources when the app starts; empty turns the Facebook
     * event logging off.
     */
    public static String facebookAppId = "";
    /**
     * The analytics keys the app reports under. The app ships none: the screens' trackers then
     * start no session.
     */
    public static String flurryApiKey = "";
    public static String trackingId = "";
    /** The drawer opens FAQ and support in the app's own screens rather than as plain links. */
    public static boolean directNavigation = true;
    /** The cart asks the server for its prices. */
    public static boolean enabled = true;
    /** The detail screen reports which items are viewed. */
    public static boolean viewTrackingEnabled = true;
    public static boolean mobileDataAllowed = false;
    /** The screen size in each orientation, kept in the config file. */
    public static int vertiScreenWidth;
    public static int vertiScreenHeight;
    public static int horiScreenWidth;
    public static int horiScreenHeight;

    private static boolean honeycombOverride = false;
    public static String locale = "";

    /**
     * Only a type of 2 touches displayMode, setting it to 1; other types leave displayMode as it
     * was.
     */
    public static void setDeviceType(int i) {
        if (i == 2) {
            displayMode = 1;
        }
        deviceType = i;
    }

    public static boolean isHoneycombOverride() {
        return honeycombOverride;
    }

    public static void setHoneycombOverride(boolean flag) {
        honeycombOverride = flag;
    }

    public static void setCustomRoot(String s) {
        customRoot = s;
    }

    /**
     * Each host or URL argument reaches its ServiceUrls setter only when non-empty, and
     * TextUtils.isEmpty treats null as empty too, so null or "" skips that setter. initDirs runs
     * last because it needs appName.
     */
    public static void init(String appNameStr, String authHost, String debugHost,
                            String baseUrl, String overrideHost, String overrideBase) {
        appName = appNameStr;
        if (!TextUtils.isEmpty(authHost)) {
            ServiceUrls.setOverrideHost(authHost);
        }
        if (!TextUtils.isEmpty(debugHost)) {
            ServiceUrls.setOverrideBase(debugHost);
        }
        if (!TextUtils.isEmpty(baseUrl)) {
            ServiceUrls.setDebugEndpoint(baseUrl);
        }
        if (!TextUtils.isEmpty(overrideHost)) {
            ServiceUrls.setProxyHost(overrideHost);
        }
        if (!TextUtils.isEmpty(overrideBase)) {
            ServiceUrls.setProxyBase(overrideBase);
        }
        initDirs();
    }

    /**
     * Builds <external storage>/melnevex/App/<appName>. previousAppDir is only derived when an
     * earlier root exists, and only loadStoredRoot sets one.
     */
    private static void initDirs() {
        rootDir = ensureMelnevexDir(null);
        appDir = new File(ensureAppDir(rootDir), appName);
        if (previousRootDir != null) {
            previousAppDir = new File(ensureAppDir(previousRootDir), appName);
        }
    }

    /**
     * Reads the whole "storage" file as a path, decoded with the platform charset, and rebuilds
     * the root and app folders under it. A missing file is printed and changes nothing; a null
     * read returns before any folder changes.
     */
    public static void loadStoredRoot(Context ctx) {
        try {
            String path = null;
            FileInputStream fis = ctx.openFileInput("storage");
            byte abyte0[] = BookFileUtils.readAllBytes(fis);
            fis.close();
            if (abyte0 == null) return;
            path = new String(abyte0);
            // Assigned before rootDir is replaced, so it keeps the root that init built or an
            // earlier load set.
            previousRootDir = rootDir;
            rootDir = ensureMelnevexDir(new File(path));
            appDir = new File(ensureAppDir(rootDir), appName);
            if (previousRootDir != null) {
                previousAppDir = new File(ensureAppDir(previousRootDir), appName);
            }
        } catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns <dir>/melnevex, where dir is the given folder or, for null, the external storage
     * directory, creating it if absent along with an empty .nomedia file, which makes the Android
     * media scanner skip the folder. The path is returned even if mkdir or createNewFile fails.
     */
    private static File ensureMelnevexDir(File file) {
        File externalDir = Environment.getExternalStorageDirectory();
        File dir = file == null ? externalDir : file;
        File melnevexDir = new File(dir, "melnevex");
        if (!melnevexDir.exists()) {
            melnevexDir.mkdir();
        }
        File noMedia = new File(melnevexDir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return melnevexDir;
    }

    public static File getRootDir() {
        return rootDir;
    }

    /**
     * Recreated with mkdir when missing, which works only while its App parent exists.
     */
    public static File getAppDir() {
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        return appDir;
    }

    private static File ensureAppDir(File file) {
        File appDirLocal = new File(file, "App");
        if (!appDirLocal.exists()) {
            appDirLocal.mkdir();
        }
        return appDirLocal;
    }

    public static void setUseExternal(boolean flag) {
        useExternal = flag;
    }

    /**
     * flag is the answer only when ctx or the ConnectivityManager is unavailable; otherwise an
     * active network that is connected or connecting gives true, and no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context ctx, boolean flag) {
        if (ctx == null) {
            return flag;
        }
        ConnectivityManager connectivitymanager = (ConnectivityManager) ctx.getSystemService("connectivity");
        if (connectivitymanager == null) {
            return flag;
        }
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        return networkinfo != null && networkinfo.isConnectedOrConnecting();
    }

    /**
     * True for API levels 11 through 13 (above 10 and below 14); each branch also prints a word to
     * standard output.
     */
    private static final boolean detectHoneycomb() {
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel > 10 && apiLevel < 14) {
            System.out.println("HoneyComb");
            return true;
        } else {
            System.out.println("mobile");
            return false;
        }
    }

    // ===== Inner Class =====

    public static class StorageOption {

        public final String name;
        public final int id;
        public final String label;
        public final int order;

        /**
         * Arguments map out of order: i to order, s to name, integer to id and s1 to label;
         * integer is unboxed, so a null throws NullPointerException.
         */
        public StorageOption(int i, String s, Integer integer, String s1) {
            name = s;
            id = integer.intValue();
            label = s1;
            order = i;
        }

        @Override
        public String toString() {
            // String conversion of an option shows its name.
            return name;
        }
    }

}
