/*
 * A lazily made singleton with no fields of its own: each setter looks up the default preferences
 * through LibraryManager's app context and writes one key.
 */
package melnevex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import melnevex.lib.v3.config.LibraryManager;

/**
 * Keeps the signed-in user's avatar URL and user name, as last set by the profile screen, in the
 * app's default preferences.
 */
public class UserStore {

    private static final String KEY_AVATAR_URL = "user_store_avatar_url";
    private static final String KEY_USERNAME = "user_store_username";

    private static UserStore instance;

    private UserStore() {
    }

    public static synchronized UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    public void setAvatarUrl(String url) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A null url removes the key, since SharedPreferences treats putting a null string as a
        // removal.
        prefs().edit().putString(KEY_AVATAR_URL, url).apply();
    }

    public void setUsername(String username) {
        prefs().edit().putString(KEY_USERNAME, username).apply();
    }

    private SharedPreferences prefs() {
        // LibraryManager's default must be set up before either setter is called.
        Context context = LibraryManager.getDefault().getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
