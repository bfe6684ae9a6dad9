/*
 * Each call carries the 0-based row index that PlaylistDialog read at the moment of the gesture.
 */
package melnevex.lib.v3.audio.player;

/**
 * What the user does with a row of the playlist: play the chapter, delete its file, or download
 * it.
 */
public interface PlaylistListener {

    void onChapterSelected(int position);

    void onChapterRemoved(int position);

    void onChapterPlay(int position);
}
