/*
 * Holds two kinds of helpers that share no state: a naming rule for private SharedPreferences
 * files, and date parsing and difference arithmetic for text dates.
 */
package melnevex.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Private preference files kept per name (a user id, or a download group id) and the parsing of
 * the ISO dates the library and the store send.
 */
public class PlaybackListener {

    /**
     * Tried in this order, and the first success wins. DateFormat.parse reads a leading part of
     * the text and ignores the rest, so the longer forms must come first: with
     * "yyyy-MM-dd'T'HH:mm:ss" first, "2010-03-01T00:00:00Z" would match without its Z and be read
     * in the local zone.
     */
    private static final String[] ISO_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
    };

    /** The preference file of the given name, e.g. a user id or an auto-download group id. */
    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences("preferences_" + name, Context.MODE_PRIVATE);
    }

    /** The signed-in user's own settings: the same file as getPreferences with the user id. */
    public static SharedPreferences getUserPreferences(Context context, String userId) {
        return getPreferences(context, userId);
    }

    public static SharedPreferences getUserPreferences(Context context, long userId) {
        // String.valueOf makes the two forms meet: 42L opens the same file as "42".
        return getPreferences(context, String.valueOf(userId));
    }

    /**
     * Reads "2010-03-01T00:00:00Z" (UTC), the same with milliseconds, "2010-03-01T00:00:00" or
     * "2010-03-01"; null for null or any other text.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : ISO_FORMATS) {
            // A new formatter is made for each attempt, since SimpleDateFormat keeps parse state
            // and cannot be shared across threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Only the forms ending in a literal Z are read as UTC; the other two use the device's
            // default zone.
            if (pattern.endsWith("'Z'")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // Try the next form.
            }
        }
        return null;
    }

    /**
     * The time from since to now (now written "dd/MM/yyyy HH:mm:ss") as whole days, then the hours
     * and the minutes left over. For example 2 days, 5 hours and 7 minutes gives [2, 5, 7]. A
     * missing date or unreadable now counts from now.
     */
    public static List<Long> elapsedUnits(Date since, String now) {
        long elapsed = 0;
        try {
            // now is read in the device's default zone with the US locale.
            Date end = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).parse(now);
            if (since != null) {
                // A since later than now is clamped to zero instead of giving negative units.
                elapsed = Math.max(0, end.getTime() - since.getTime());
            }
        } catch (ParseException e) {
            // Counts as no time passed.
        }
        long minute = 60L * 1000L;
        long hour = 60L * minute;
        long day = 24L * hour;
        List<Long> units = new ArrayList<>();
        // Worked example: 191,250,000 ms is 2 days (172,800,000), leaving 18,450,000, which is 5
        // hours, leaving 450,000, which is 7 minutes; the 30 seconds left over are dropped.
        units.add(elapsed / day);
        units.add((elapsed % day) / hour);
        units.add((elapsed % hour) / minute);
        return units;
    }
}
