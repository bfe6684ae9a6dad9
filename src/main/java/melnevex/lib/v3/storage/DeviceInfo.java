/*
 * Static helpers that report device and client facts: whether a network is active, a display name
 * for the device, user-agent strings built from the app version or the session's user id, and a
 * label for a numeric book type. Methods that use the session read SessionManager's current
 * session on every call.
 */
package melnevex.lib.v3.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.text.DecimalFormat;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;

public class DeviceInfo {

    private static long megabyte = 1000000L;
    private static DecimalFormat sizeFormat = new DecimalFormat("#.#");

    public static boolean isNetworkAvailable(Context context) {
        // A null context falls back to StorageManager.appContext, and if that is null too, the
        // network is reported unavailable.
        if (context == null) {
            context = StorageManager.appContext;
            if (context == null)
                return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts; whether it can actually reach a server is not tested.
        return cm.getActiveNetworkInfo() != null;
    }

    public static String getDeviceName() {
        String brand = Build.BRAND;
        try {
            // Capitalizes the first letter, so abc becomes Abc; an empty brand throws inside the
            // try, the exception is swallowed, and the brand stays as it was.
            brand = Character.toString(brand.charAt(0)).toUpperCase() + brand.substring(1);
        } catch (Exception e) {
        }
        String model = Build.MODEL;
        return brand + " " + model;
    }

    public static String getUserAgent() {
        String version = StorageConfig.appVersion;
        return "deva/" + version;
    }

    public static String getUserAgentWithUser() {
        return "me/" + SessionManager.getInstance().getSession().getUser().getToken().getUserId();
    }

    public static String getUserIdOrEmpty() {
        String uid = "" + SessionManager.getInstance().getSession().getUser().getToken().getUserId();
        if (uid == null) {
            uid = "";
        }
        return uid;
    }

    public static String getClientAgent() {
        // Logged-in sessions send the user id alone, while others send deva/ followed by the app
        // version.
        if (SessionManager.getInstance().getSession().isLoggedIn())
            return getUserIdOrEmpty();
        else
            return getUserAgent();
    }

    private static int defaultType = 1;

    public static String getBookTypeName(int type) {

        String typeName = "";

        // Types 3 and 4 both map to Newspaper, and any value outside 1 to 4 gives an empty string.
        if (type == 1) {
            typeName = "Book";
        } else if (type == 2) {
            typeName = "Magazine";
        } else if (type == 3) {
            typeName = "Newspaper";
        } else if (type == 4) {
            typeName = "Newspaper";
        }

        return typeName;
    }
}
