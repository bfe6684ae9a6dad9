/*
 * AudioDownloader calls these on each registered listener, always over a copy of its list. A
 * listener may therefore register others during a call.
 */
package melnevex.lib.v3.audio.player.download;

/**
 * Told what happens to one chapter: it can be handed to the player, its first sound is ready, the
 * decrypted sound as it comes, the download's percent, and how the download ends.
 */
public interface DownloadListener {

    /** The player may be set up for this chapter now. */
    void onReadyToPlay();

    /** The first sound of the chapter is ready. */
    void onLoaded();

    /** The next decrypted block of the chapter. */
    void onData(byte[] buffer);

    /**
     * percent runs from 0 to 100, repeats are not sent, and completion always sends 100 first.
     */
    void onProgress(AudioDownloader downloader, int percent);

    void onCompleted();

    void onPaused();

    void onCancelled();

    void onFailed();
}
