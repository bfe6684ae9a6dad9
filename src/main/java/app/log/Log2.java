/*
 * Static logging front end over android.util.Log. Each level method drops the call when the
 * configured level is above its priority. Otherwise it formats the message, adds a stack trace
 * where asked, and passes the text to the shared LogPrinter. At DEBUG or lower, the printer adds
 * the time and thread name and builds the tag from the configured tag plus the caller's file and
 * line. Each method returns the value of Log.println, or 0 when the call was filtered out.
 */
package app.log;

import android.util.Log;

import java.text.SimpleDateFormat;

public final class Log2 {

    private static final LogConfig config = new LogConfig();
    private static LogPrinter printer = new LogPrinter();

    /**
     * Android priorities rise from VERBOSE 2 to ERROR 6, so the default level VERBOSE filters
     * nothing. The tag is the format string and msg holds its arguments, so v("id %d", 7) logs "id
     * 7". With no arguments the text is used as is, so a lone "%" never reaches String.format.
     */
    public static int v(Object tag, Object... msg) {
        if (config.level > Log.VERBOSE) {
            return 0;
        }
        String st = TextUtils2.stringify(tag);
        if (msg.length > 0) {
            st = String.format(st, msg);
        }
        return printer.println(Log.VERBOSE, st);
    }

    public static int d(Object tag, Object... msg) {
        if (config.level > Log.DEBUG) {
            return 0;
        }
        String st = TextUtils2.stringify(tag);
        if (msg.length > 0) {
            st = String.format(st, msg);
        }
        return printer.println(Log.DEBUG, st);
    }

    /**
     * The stack trace goes on its own line after the formatted message.
     */
    public static int d(Throwable tr, Object tag, Object... msg) {
        if (config.level > Log.DEBUG) {
            return 0;
        }
        String st = TextUtils2.stringify(tag);
        if (msg.length > 0) {
            st = String.format(st, msg);
        }
        st = st + '\n' + Log.getStackTraceString(tr);
        return printer.println(Log.DEBUG, st);
    }

    public static int w(Object tag, Object... msg) {
        if (config.level > Log.WARN) {
            return 0;
        }
        String st = TextUtils2.stringify(tag);
        if (msg.length > 0) {
            st = String.format(st, msg);
        }
        return printer.println(Log.WARN, st);
    }

    /**
     * Logs only the throwable's stack trace, with no message of its own.
     */
    public static int e(Throwable t) {
        if (config.level > Log.ERROR) {
            return 0;
        }
        return printer.println(Log.ERROR, Log.getStackTraceString(t));
    }

    public static int e(Object tag, Object... msg) {
        if (config.level > Log.ERROR) {
            return 0;
        }
        String st = TextUtils2.stringify(tag);
        if (msg.length > 0) {
            st = String.format(st, msg);
        }
        return printer.println(Log.ERROR, st);
    }

    public static int e(Throwable tr, Object tag, Object... msg) {
        if (config.level > Log.ERROR) {
            return 0;
        }
        String st = TextUtils2.stringify(tag);
        if (msg.length > 0) {
            st = String.format(st, msg);
        }
        st = st + '\n' + Log.getStackTraceString(tr);
        return printer.println(Log.ERROR, st);
    }

    public static class LogConfig {

        /**
         * The printer reads level and tag. With level at VERBOSE, both the timestamp and the
         * caller location are switched on.
         */
        protected int level = Log.VERBOSE;
        protected String prefix = "";
        protected String tag = "";

        protected LogConfig() {
        }
    }

    public static class LogPrinter {

        public int println(int priority, String msg) {
            return Log.println(priority, callerInfo(), formatMessage(msg));
        }

        /**
         * At DEBUG or lower, "id 7" logged from the main thread becomes, for example,
         * "14:02:05.031 main id 7"; above DEBUG the text is left unchanged.
         */
        protected String formatMessage(String msg) {
            if (config.level <= Log.DEBUG) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
                String date = dateFormat.format(System.currentTimeMillis());
                String name = Thread.currentThread().getName();
                return String.format("%s %s %s", date, name, msg);
            }

            return msg;
        }

        protected static String callerInfo() {
            if (config.level <= Log.DEBUG) {

                // Index 5 is the caller of the public logging method.
                StackTraceElement ste = Thread.currentThread().getStackTrace()[5];
                return new StringBuilder()
                        .append(config.tag)
                        .append('/')
                        .append(ste.getFileName())
                        .append(':')
                        .append(ste.getLineNumber())
                        .toString();
            }

            return config.tag;
        }
    }
}
