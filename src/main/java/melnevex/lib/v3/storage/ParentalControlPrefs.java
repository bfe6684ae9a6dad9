/*
 * Reads and writes parental-control settings (the control flag, its numeric password and the
 * content-warning flag) in the "APPLICATION_SETTING" preferences file; the setters use commit,
 * which writes synchronously.
 */
package melnevex.lib.v3.storage;

import android.content.Context;
import android.content.SharedPreferences;

import melnevex.lib.v3.config.LibraryManager;

public class ParentalControlPrefs{
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("APPLICATION_SETTING", 0);
	}

	public static void setParentalControl(Context context, boolean enabled) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("PARENTAL_CONTROL_KEY", enabled);
		editor.commit();
	}

    /**
     * A null context falls back to the library's app context. A null key writes nothing and
     * returns false; otherwise the result of commit is returned.
     */
    public static boolean setPreference(Context ctx, String key, boolean value) {
        if (ctx == null)
            ctx = LibraryManager.getDefault().getAppContext();
        if (key == null)
            return false;

        SharedPreferences settings = getPrefs(ctx);
        return settings.edit().putBoolean(key, value).commit();
    }

	public static boolean isParentalControlEnabled(Context context) {
		if (context == null)
			context = LibraryManager.getDefault().getAppContext();
		return getPrefs(context).getBoolean("PARENTAL_CONTROL_KEY", false);
	}

	public static void setParentalControlPassword(Context context, int password) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putInt("PARENTAL_CONTROL_PASSWORD_KEY", password);
		editor.commit();
	}

	public static int getParentalControlPassword(Context context) {
		// Returns 0 when no password has been stored.
		return getPrefs(context).getInt("PARENTAL_CONTROL_PASSWORD_KEY", 0);
	}

	public static boolean isShowContentWarning(Context context) {
		// Defaults to true, so the warning shows until it is set to false.
		return getPrefs(context).getBoolean("SHOW_CONTENT_WARNING_KEY", true);
	}

	public static void setShowContentWarning(Context context, boolean isAgree) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("SHOW_CONTENT_WARNING_KEY", isAgree);
		editor.commit();
	}

	/**
	 * Returns 2 for every input; defaultValue does not affect the result.
	 */
	public static int getDefaultPasswordLevel(Context context, int defaultValue) {
		if (context == null)
			LibraryManager.getDefault().getAppContext();
		return 2;
	}
}
