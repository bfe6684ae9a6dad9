/*
 * Counts down on the main thread with a Handler, ticking about once a second toward a wall-clock
 * end time. At the end it pauses the service if it is playing and resets the play button. One
 * instance is kept per service and activity pair. The chapter-end mode posts no ticks; it only
 * turns off the service's auto-advance, and cancel turns it back on.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Pauses the audio book after a set time, showing the time left on the playback screen each
 * second, or at the end of the chapter playing.
 */
public class SleepTimer {

    private static final long TICK_MS = 1000;

    /**
     * Replaced whenever the service or the activity differs from the stored one, so ticks never
     * update an earlier activity.
     */
    private static SleepTimer instance;

    private final MusicService service;
    private final PlaybackActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long duration;
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Measured from currentTimeMillis rather than by counting ticks, so late ticks do not
            // push the end back.
            long left = endTime - System.currentTimeMillis();
            if (left > 0) {
                activity.showOverlayText((int) left);
                // The last wait shrinks to the time left, e.g. with 400 ms left it waits 400 ms,
                // not a full second.
                handler.postDelayed(this, Math.min(TICK_MS, left));
                return;
            }
            activity.hideOverlayText();
            // Checked first because togglePlayPause would start a paused player.
            if (service.isAudioPlaying()) {
                service.togglePlayPause();
            }
            activity.setPlayPauseButton(false);
        }
    };

    private SleepTimer(MusicService service, PlaybackActivity activity) {
        this.service = service;
        this.activity = activity;
    }

    public static SleepTimer getInstance(Context context, MusicService service, PlaybackActivity activity) {
        if (instance == null || instance.service != service || instance.activity != activity) {
            instance = new SleepTimer(service, activity);
        }
        return instance;
    }

    /** Milliseconds until the pause. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        // Cancelling first means a restart never leaves two tick chains posted.
        cancel();
        // A zero or negative duration only cancels.
        if (duration <= 0) {
            return;
        }
        endTime = System.currentTimeMillis() + duration;
        handler.post(tick);
    }

    /** The service keeps to the chapter playing: at its end it does not go on to the next one. */
    public void startUntilChapterEnd() {
        cancel();
        service.setAutoNext(false);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        activity.hideOverlayText();
        // Restores auto-advance, so cancel also ends the chapter-end mode.
        service.setAutoNext(true);
    }

    /**
     * Only removes pending ticks and clears the static instance; the overlay and the auto-next
     * setting stay as they are.
     */
    public void release() {
        handler.removeCallbacks(tick);
        if (instance == this) {
            instance = null;
        }
    }
}
