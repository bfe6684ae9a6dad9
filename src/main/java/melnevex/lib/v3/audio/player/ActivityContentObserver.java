/*
 * A ContentObserver that passes every change it is told about to the playback screen's
 * onVolumeChanged, on the thread of the Handler given to the constructor.
 */
package melnevex.lib.v3.audio.player;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the system settings while the playback screen shows, so the screen keeps the current
 * music volume when the user changes it.
 */
public class ActivityContentObserver extends ContentObserver {

    private final PlaybackActivity activity;

    public ActivityContentObserver(Handler handler, PlaybackActivity activity) {
        super(handler);
        // Holds a strong reference to the screen for as long as the observer stays registered.
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // selfChange is ignored; the screen reads the volume again on any change.
        activity.onVolumeChanged();
    }
}
