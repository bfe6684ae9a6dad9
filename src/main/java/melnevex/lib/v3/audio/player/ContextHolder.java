/*
 * A holder for one Context, set once in the constructor and never replaced.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;

/**
 * Keeps the playback screen's context for the controls set up with it.
 */
public class ContextHolder {

    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
