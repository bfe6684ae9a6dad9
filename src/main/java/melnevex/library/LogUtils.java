/*
 * Writes the message to the Android log at debug level under tag.
 */
package melnevex.library;

import android.util.Log;

public class LogUtils {
    public static void debugLog(String tag, String message) {
        Log.d(tag, message);
    }
}
