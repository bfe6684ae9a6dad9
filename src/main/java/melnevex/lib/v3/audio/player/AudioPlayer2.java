/*
 * The contract the service drives a chapter player through: set a listener, call play with a
 * track, feed appendCache while a chapter streams, then start, pause and seek, and finally call
 * stopPlayback or release.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

/**
 * Plays one chapter: from its decrypted file when the chapter is on disk, or from the decrypted
 * blocks appended while it streams. Positions and durations are in milliseconds.
 */
public interface AudioPlayer2 {

    void setListener(PlayerListener listener);

    void play(Context context, AudioDownloader track);

    /** Appends the next decrypted block of a streaming chapter. */
    void appendCache(byte[] data);

    long getBufferedLength();

    void start();

    void pause();

    void stop();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    boolean isPrepared();

    /**
     * Frees the underlying player but, unlike stopPlayback, keeps the chapter's data.
     */
    void release();

    /** Stops and forgets the chapter, deleting its decrypted copy. */
    void stopPlayback();
}
