/*
 * Gives access to named SharedPreferences files and helpers around them. PrefName turns each
 * constant into a file name through toString, and ReadingPrefs stores reading flags and theme
 * values in the Reading Preferences file. parseMap and toJson convert between JSON and a HashMap,
 * which lets saveDownloadState keep, under each bookConfig key, a map from file format to a
 * download-complete boolean.
 */
package melnevex.lib.v3.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melnevex.lib.content.FileFormat;
import melnevex.lib.v3.config.LibraryManager;

public class SettingsPrefs {

    public enum PrefName {
        DOWNLOAD_COMPLETE("DOWNLOAD_COMPLETE", 1),
        DOWNLOAD_QUEUE_CACHE("DOWNLOAD_QUEUE_CACHE", 2),
        READING_PREFERENCES("Reading Preferences", 3),
        RTL("Book_RTL", 4),
        DELETE_AUDIO("audioFlagPreference", 5),
        LANGUAGE_SETTING("Language Setting", 6),
        OB_TOKEN("ob token", 7);

        private String prefName;
        private int index;

        private PrefName(String prefName, int index) {
            this.prefName = prefName;
            this.index = index;
        }

        @Override
        public String toString() {
            // getPreferences relies on this returning the file name rather than the constant name,
            // so RTL opens the file Book_RTL.
            return this.prefName;
        }
    }

    public static SharedPreferences getPreferences(Context context, PrefName pref) {
        // MODE_PRIVATE makes each file readable only by this app.
        return context.getSharedPreferences(pref.toString(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getAppSettings(Context context) {
        return context.getSharedPreferences("APPLICATION_SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getETagPreferences(Context context) { return context.getSharedPreferences("eTagPreference", Context.MODE_PRIVATE); }

    public static class ReadingPrefs {

        public enum ReadingKey {
            KEY_THEME("KEY_THEME", 1),
            KEY_LANDSCAPE("KEY_LANDSCAPE", 2),
            KEY_ENABLE_TOC("KEY_ENABLE_TOC", 3),
            KEY_LOCK_SCREEN("KEY_LOCK_SCREEN", 4);
            private String key;
            private int code;

            private ReadingKey(String key, int code) {
                this.key = key;
                this.code = code;
            }

            @Override
            public String toString() {
                return this.key;
            }
        }

        public enum ReadingTheme {
            /**
             * ERROR carries -404 and the other constants run from 1 to 5, so themes and page modes
             * share one value space.
             */
            ERROR(-404),
            THEME_NORMAL(1),
            THEME_SEPIA(2),
            THEME_NIGHT(3),
            SINGLE_PAGE(4),
            DOUBLE_PAGE(5);
            private int value;

            ReadingTheme(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        public static void setReadingFlag(Context context, boolean flag, ReadingKey key) {
            SettingsPrefs.getPreferences(context, PrefName.READING_PREFERENCES).edit().putBoolean(key.toString(), flag).apply();
        }

        public static boolean getReadingFlag(Context context, ReadingKey key) {
            // An unset flag reads as false.
            return SettingsPrefs.getPreferences(context, PrefName.READING_PREFERENCES).getBoolean(key.toString(), false);
        }

        public static void setReadingInt(Context context, ReadingTheme theme, ReadingKey key) {
            // Only the theme's int value is stored, so reading it back yields an int, not a
            // ReadingTheme.
            SettingsPrefs.getPreferences(context, PrefName.READING_PREFERENCES).edit().putInt(key.toString(), theme.getValue()).apply();
        }

        public static int getReadingInt(Context context, ReadingTheme theme, ReadingKey key) {
            // The theme passed in supplies the default, e.g. THEME_SEPIA with nothing stored
            // returns 2.
            return SettingsPrefs.getPreferences(context, PrefName.READING_PREFERENCES).getInt(key.toString(), theme.getValue());
        }
    }

    public static HashMap<String, Object> parseMap(String original) {
        // Null input, JSON that fails to parse and JSON that parses to null all yield an empty
        // map, so callers never receive null.
        if (original == null)
            return new HashMap<>();

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        HashMap<String, Object> map = null;
        try {
            // With Gson's default handling of Object values, JSON numbers come back as Double,
            // e.g. 1 is returned as 1.0.
            map = gson.fromJson(original, type);
        } catch (Exception e) {
            map = null;
        }
        if (map == null)
            return new HashMap<>();
        return map;
    }

    public static String toJson(HashMap<String, Object> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    public static void saveDownloadState(Context context, String bookConfig, FileFormat fileFormat, boolean state) {
        // A null context falls back to the LibraryManager app context; a null bookConfig, a null
        // format or FileFormat.NONE makes the call do nothing.
        if (context == null) {
            context = LibraryManager.getDefault().getAppContext();
        }
        if (bookConfig == null)
            return;
        if (fileFormat == null)
            return;
        if (fileFormat == FileFormat.NONE)
            return;
        // Read-modify-write: the book's existing map is loaded so that other formats keep their
        // states, e.g. a stored PDF false survives saving Epub true.
        String mapJson = SettingsPrefs.getPreferences(context, PrefName.DOWNLOAD_COMPLETE).getString(bookConfig, null);
        HashMap<String, Object> downloadCompleteMap = new HashMap<>();
        if (mapJson != null) {
            downloadCompleteMap = SettingsPrefs.parseMap(mapJson);
        }

        // Keys are the format's toString text, and a new state replaces any earlier one for the
        // same format.
        downloadCompleteMap.put(fileFormat.toString(), state);
        String json = SettingsPrefs.toJson(downloadCompleteMap);
        SettingsPrefs.getPreferences(context, PrefName.DOWNLOAD_COMPLETE).edit().putString(bookConfig, json).apply();
    }
}
