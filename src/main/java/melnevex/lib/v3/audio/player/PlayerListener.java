/*
 * A callback interface that an AudioPlayer2 drives through a track's life: prepared, started,
 * paused, finished and offline start, plus errors reported with the player position.
 */
package melnevex.lib.v3.audio.player;

/**
 * Told by an AudioPlayer2 how its track goes.
 */
public interface PlayerListener {

    /** The track is ready to play. */
    void onPreparedTrack();

    void onStartTrack();

    void onPauseTrack();

    void onFinishTrack();

    /** A chapter already on disk was decrypted and starts to play. */
    void onStartPlayOffline();

    /** what and extra as MediaPlayer reports them, msec the position when it happened. */
    void onError(int what, int extra, int msec);
}
