/*
 * Keeps one MediaSession for the whole app in a static field and routes its transport callbacks to
 * the given MusicService. Play and pause both call togglePlayPause, so the service's own playing
 * state decides which way it goes. Next calls skipNext(false) and previous calls skipPrevious.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.media.session.MediaSession;

/**
 * The media session of the playing audio book, so headset and lock screen media buttons reach
 * the player service: play and pause toggle, next and previous change the chapter.
 */
public class PlaybackSession {

    private static MediaSession session;

    public static void attach(Context context, final MusicService service, PlaybackActivity activity) {
        // A second attach releases the earlier session first, so only one session stays registered
        // and the earlier service stops getting button callbacks.
        if (session != null) {
            session.release();
        }
        session = new MediaSession(context, "AudioPlayback");
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                service.togglePlayPause();
            }

            @Override
            public void onPause() {
                service.togglePlayPause();
            }

            @Override
            public void onSkipToNext() {
                service.skipNext(false);
            }

            @Override
            public void onSkipToPrevious() {
                service.skipPrevious();
            }
        });
        // The session receives no media button events until it is active.
        session.setActive(true);
    }
}
