/*
 * Thin wrappers over android.util.Log that emit a message only when the debug build check returns
 * 0 for the app context. The check is re-run on every call, so each log call queries
 * LibraryManager's default context again.
 */
package melnevex.lib.logging;

import android.util.Log;

import melnevex.lib.debugurl.DebugUrlConfig;
import melnevex.lib.v3.config.LibraryManager;

public class AppLog
{
    private static final int TAG_PREFIX_LENGTH = "ob_".length();

    private static boolean isLoggingEnabled()
    {
        return DebugUrlConfig.BuildChecker.checkStatus(LibraryManager.getDefault().getAppContext()) == 0;
    }

    public static void debug(String tag, String message)
    {
        if (isLoggingEnabled())
        {
            Log.d(tag, message);
        }
    }

    public static void verbose(String tag, String message)
    {
        if (isLoggingEnabled())
        {
            Log.v(tag, message);
        }
    }

    public static void info(String tag, String message)
    {
        if (isLoggingEnabled())
        {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message)
    {
        if (isLoggingEnabled())
        {
            Log.e(tag, message);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable)
    {
        if (isLoggingEnabled())
        {
            Log.e(tag, message, throwable);
        }
    }
}
