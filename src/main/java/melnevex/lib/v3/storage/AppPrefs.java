/*
 * Static helpers over the app's default SharedPreferences. They reset network settings by clearing
 * the disable-HTTPS flag, read the issue-check interval, and register or unregister change
 * listeners. The nested SwitchServiceUrls pair stores a map of debug service URLs as one JSON
 * string and reads it back with Gson. Reading uses the LibraryManager app context, while writing
 * uses the context passed in.
 */
package melnevex.lib.v3.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import melnevex.lib.debugurl.dialog.model.DebugUrlItem;
import melnevex.lib.v3.config.LibraryManager;

public class AppPrefs {

    public static void resetNetworkPrefs(Context context) {

        // A network reset consists only of writing false to pref_disable_https.
        enableHttps(context);
    }

    public static void enableHttps(Context context) {

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        defaultPrefs.edit().putBoolean("pref_disable_https", false).apply();

    }

    /**
     * @return The issue checking interval in milliseconds
     */
    public static int getIssueCheckIntervalMillis(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The interval is stored as a string of seconds, 3600 by default, and multiplied by 1000,
        // so the default gives 3,600,000 ms; a non-numeric value throws NumberFormatException, and
        // more than 2,147,483 seconds overflows int.
        return Integer.parseInt(defaultSharedPreferences.getString("pref_new_issue_frequency_checking", "3600")) * 1000;
    }

    /**
     * Register PreferenceListener
     */
    public static void registerPreferenceListener(Context context, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The same listener instance must later be passed to unregisterPreferenceListener to
        // remove it.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Unregister PreferenceListener
     */
    public static void unregisterPreferenceListener(Context context, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static class SwitchServiceUrls {
        public static HashMap<String, DebugUrlItem> getServiceUrlMap() {
            HashMap<String, DebugUrlItem> hashMap = new HashMap<>();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LibraryManager.getDefault().getAppContext());
            // An absent or empty JSON string yields a fresh empty map without calling Gson.
            if (TextUtils.isEmpty(preferences.getString("pref_switch_service_url_gson_info", ""))) {
                return hashMap;
            } else {
                Gson gson = new Gson();
                // The TypeToken keeps the generic type, so values are built as DebugUrlItem
                // objects rather than generic maps.
                return gson.fromJson(preferences.getString("pref_switch_service_url_gson_info", ""), new TypeToken<HashMap<String, DebugUrlItem>>() {
                }.getType());
            }
        }

        public static void saveServiceUrlJson(Context context, String json) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The string is stored as given; malformed JSON only fails later, when
            // getServiceUrlMap parses it.
            preferences.edit().putString("pref_switch_service_url_gson_info", json).apply();
        }
    }
}
