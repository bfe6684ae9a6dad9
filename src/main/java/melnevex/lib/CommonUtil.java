/*
 * Static helpers with no shared state. The time-stamp methods all go through timeStampWithOffset,
 * so they give the same UTC format. formatDate uses parseDate, trying two ISO patterns in turn.
 * blurBitmap shrinks the image, runs boxBlur once along rows and once along columns, and then
 * scales the result back up.
 */
package melnevex.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small shared helpers: time stamps, dates, screen sizes, file extensions and a cover blur.
 * Time stamps are UTC ISO-8601 strings, the form of the library's default time stamp
 * "2010-03-01T00:00:00Z".
 */
public class CommonUtil {

    /**
     * The Z is a literal letter, not a zone pattern; the output is only UTC because
     * timeStampWithOffset sets the formatter's zone to UTC.
     */
    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * The default time zone applies here; hh is the hour on a 12-hour clock, 01 to 12, and no
     * am/pm marker is printed.
     */
    private static final String SYNC_DATE_FORMAT = "yyyy/MM/dd hh:mm:ss";

    /**
     * Every time-stamp alias below returns this same value.
     */
    public static String currentTimeStamp() {
        return timeStampWithOffset(0);
    }

    public static String currentTimestamp() {
        return currentTimeStamp();
    }

    public static String createTimeStamp() {
        return currentTimeStamp();
    }

    public static String getTimeStamp() {
        return currentTimeStamp();
    }

    public static String getNowDate() {
        return currentTimeStamp();
    }

    public static String getCurrentDateTime() {
        return currentTimeStamp();
    }

    /**
     * The current time plus offsetMillis, e.g. an offset of 2000 gives a stamp two seconds on.
     */
    public static String timeStampWithOffset(long offsetMillis) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and these
        // methods are static. Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat(TIME_STAMP_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // With an offset of -60000 at 12:00:30 UTC, this gives the stamp for 11:59:30.
        return format.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /** The current local time as the bookmark sync date, "yyyy/MM/dd hh:mm:ss". */
    public static String getCurrentDateString() {
        return new SimpleDateFormat(SYNC_DATE_FORMAT, Locale.US).format(new Date());
    }

    /** Null when the text is null or does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // parse reads from the start of the text and ignores anything after a match, so
            // "2020-01-02T03:04:05Z" still parses with a pattern that has no Z. The parsed time is
            // in the default time zone.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reformats an ISO date such as "1990-05-17T00:00:00" with the pattern; text that is not such
     * a date comes back unchanged.
     */
    public static String formatDate(String isoDate, String pattern) {
        // "1990-05-17" fails here because the T is missing, so it falls through to the date-only
        // pattern and gives local midnight. With pattern "dd/MM/yyyy", "1990-05-17T00:00:00" gives
        // "17/05/1990".
        Date date = parseDate(isoDate, "yyyy-MM-dd'T'HH:mm:ss");
        if (date == null) {
            date = parseDate(isoDate, "yyyy-MM-dd");
        }
        return date == null ? isoDate : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Integer division; 0 when the divisor is 0. */
    public static int divide(int dividend, int divisor) {
        // For example, divide(7, 2) is 3 and divide(7, 0) is 0, instead of an ArithmeticException.
        return divisor == 0 ? 0 : dividend / divisor;
    }

    public static boolean hasExtension(String path, String extension) {
        // The dot is part of the match, so "Book.EPUB" has extension "epub" but "myepub" does not.
        // A null path gives false.
        return path != null && path.toLowerCase(Locale.US).endsWith("." + extension.toLowerCase(Locale.US));
    }

    /** "Text/ch1.html" with "ob" gives "Text/ch1.ob"; a name without an extension gets one added. */
    public static String replaceExtension(String path, String extension) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // A dot only counts if it comes after the last slash: "dir.v1/file" gives dot 3 and slash
        // 6, so the whole path is kept and the result is "dir.v1/file.ob".
        String base = dot > slash ? path.substring(0, dot) : path;
        return base + "." + extension;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /** Screen width in dp. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density and rounded: 1080 pixels at density 2.625 gives 411.43, which
        // rounds to 411 dp.
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /** Screen height in dp. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }

    /** Screen height in pixels, as the metrics give it. */
    public static int getScreenHeight(DisplayMetrics metrics, Activity activity) {
        // Unlike the Context overload, this returns raw pixels from the given metrics with no dp
        // conversion.
        return metrics.heightPixels;
    }

    public static int dpToPx(int dp, Context context) {
        // 16 dp at density 2.0 gives 32 pixels; the result is rounded, not truncated.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** A size in dp, as getScreenWidth and getScreenHeight give it, in pixels. */
    public static int convertSize(int size, Activity activity) {
        return dpToPx(size, activity);
    }

    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * A box blur of the given radius over a quarter-size copy, scaled back to the original size.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // Blurring a quarter-size copy cuts the work by about 16 times. The max keeps tiny images
        // valid, so a 3x3 source becomes 1x1.
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is scaled down with the image but kept at least 1: radius 20 gives 5, and
        // radius 3 gives 0, which is raised to 1.
        int r = Math.max(1, radius / 4);
        // A horizontal pass followed by a vertical one gives the mean over a (2r+1)-square box,
        // without summing the whole square at each pixel.
        int[] pass = boxBlur(pixels, width, height, r, true);
        int[] result = boxBlur(pass, width, height, r, false);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(result, 0, width, 0, 0, width, height);
        // Scaling back up with filtering adds more smoothing on top of the box blur.
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    private static int[] boxBlur(int[] in, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        // For a horizontal pass, each line is a row of width pixels; for a vertical pass, each
        // line is a column of height pixels.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clipped at the image edges, so count shrinks there: with radius 2
                // at i = 0, only indices 0 to 2 are averaged.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    // The unsigned shift keeps alpha in 0 to 255; a signed shift would make opaque
                    // pixels negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                // Each channel average is truncated by integer division before it is packed back
                // into ARGB.
                out[index] = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
            }
        }
        return out;
    }
}
