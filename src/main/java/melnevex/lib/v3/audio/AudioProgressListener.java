/*
 * Two callbacks for a whole-book download: a percent figure while it runs and the finished book at
 * the end.
 */
package melnevex.lib.v3.audio;

/**
 * Told how the background download of a whole audio book goes: its percent done, and the book
 * once every chapter is on disk.
 */
public interface AudioProgressListener {

    void onCompleted(AudioBook book);

    void onProgress(int percent);
}
