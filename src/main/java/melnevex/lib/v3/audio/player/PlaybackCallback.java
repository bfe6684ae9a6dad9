/*
 * Two hooks without arguments that the playback screen implements for the service.
 */
package melnevex.lib.v3.audio.player;

/**
 * The playback screen's callback from the player service, called as the service pauses
 * (onStart) and starts playing (onStop).
 */
public interface PlaybackCallback {

    void onStart();

    void onStop();
}
