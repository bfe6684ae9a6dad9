/*
 * One callback that hands over the MusicService in question.
 */
package melnevex.lib.v3.audio.player;

/**
 * Called once the player service has shut down, so a screen can bind a new one.
 */
public interface ServiceReadyListener {

    void onServiceReady(MusicService service);
}
