/*
 * Pauses playback through MusicService when a call starts ringing or an outgoing call begins, and
 * resumes it when that call ends or is missed. The start hooks record in pausedByCall whether
 * audio was playing at that moment. The end hooks resume only when that flag is set, so music the
 * user had already stopped stays stopped. Each MusicService call sits in a try block whose
 * exception is ignored, so a failure in the player never leaves these callbacks.
 */
package melnevex.library;

import android.content.Context;

import java.util.Date;

import melnevex.lib.v3.audio.player.MusicService;

public class CallReceiver extends CallStateReceiver {
    /**
     * Set by the ringing and outgoing-start hooks and read by the three end hooks.
     */
    private boolean pausedByCall = false;

    public CallReceiver() {
        super();
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start,
                                       Date end) {
        super.onIncomingCallEnded(ctx, number, start, end);
        try {
            if (pausedByCall)
                MusicService.resumeIfNotPlaying();

        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onIncomingCallRinging(Context ctx, String number, Date start) {
        super.onIncomingCallRinging(ctx, number, start);
        try {

            // With no service instance the flag keeps whatever value the previous call left.
            if (MusicService.getInstance() != null) {
                if (MusicService.getInstance().isAudioPlaying()) {
                    pausedByCall = true;
                } else {
                    pausedByCall = false;
                }
            }
            MusicService.pauseIfPlaying();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        super.onMissedCall(ctx, number, start);
        try {
            if (pausedByCall)
                MusicService.resumeIfNotPlaying();

        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start,
                                       Date end) {
        super.onOutgoingCallEnded(ctx, number, start, end);
        try {
            if (pausedByCall)
                MusicService.resumeIfNotPlaying();

        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        super.onOutgoingCallStarted(ctx, number, start);
        try {
            if (MusicService.getInstance() != null) {
                if (MusicService.getInstance().isAudioPlaying()) {
                    pausedByCall = true;
                } else {
                    pausedByCall = false;
                }
            }
            MusicService.pauseIfPlaying();
        } catch (Exception ignored) {

        }
    }
}
