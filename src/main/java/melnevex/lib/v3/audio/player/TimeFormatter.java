/*
 * Splits clamped milliseconds into hours, minutes and seconds, formatted with Locale.US so the
 * digits are always ASCII.
 */
package melnevex.lib.v3.audio.player;

import java.util.Locale;

/**
 * Milliseconds as a clock time: "mm:ss", or "h:mm:ss" from one hour on, e.g. 65000 gives "01:05".
 */
public class TimeFormatter {

    public String formatTime(long millis) {
        // Negative input counts as zero and sub-second parts are dropped, e.g. 3,725,999 ms gives
        // 3725 s and "1:02:05".
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }
}
