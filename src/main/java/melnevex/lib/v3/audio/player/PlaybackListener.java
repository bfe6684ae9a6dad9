/*
 * Maps the service's events onto the screen's names through default methods that do nothing unless
 * overridden. Several events share one target, so at that target the screen cannot tell them
 * apart.
 */
package melnevex.lib.v3.audio.player;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

/**
 * Told by the player service what happens to playback and to the chapter downloads. The service
 * calls the names it fires (onNextChapter, onTrackFinished, ...); the playback screen overrides
 * the names it shows (onPlaybackStarted, onPlaybackEnded, ...), and each event the service fires
 * is passed on to the screen's name for it.
 */
public interface PlaybackListener {

    /** The service moved on to the next chapter. */
    default void onNextChapter() {
        // Moving to the next chapter reaches the screen as playback started.
        onPlaybackStarted();
    }

    /** The service moved back to the previous chapter. */
    default void onPreviousChapter() {
        // Going back a chapter reaches the screen as a pause.
        onPlaybackPaused();
    }

    /** The user picked another chapter. */
    default void onChapterChanged(int from, int to) {
        // from and to are not passed on; the screen only refreshes its playlist.
        onPlaylistRefresh();
    }

    default void onPaused() {
        onPlaybackPaused();
    }

    /** Seconds, before and after a seek. */
    default void onPositionChanged(long from, long to) {
    }

    /** A second after a chapter was prepared. */
    default void onReady() {
        // Reaches the screen as onChapterLoaded.
        onChapterLoaded();
    }

    /** The service received a start command. */
    default void onCommand() {
    }

    /** 8: no network, 9: the chapter is not downloaded. */
    default void onError(int code) {
    }

    default void onAllDownloaded() {
        // The whole book finishing and each chapter finishing both end in onDownloadUpdated.
        onDownloadUpdated();
    }

    /** A chapter finished downloading. */
    default void onDownloadCompleted() {
        onDownloadUpdated();
    }

    /**
     * Has no alias; the percent belongs to the chapter at index.
     */
    default void onDownloadProgress(AudioDownloader downloader, int index, int percent) {
    }

    /** Exit was chosen in the notification. */
    default void onExit() {
        onStopRequested();
    }

    default void onTrackFinished() {
        onPlaybackEnded();
    }

    default void onPlaybackStarted() {
    }

    default void onPlaybackPaused() {
    }

    default void onPlaybackEnded() {
    }

    default void onStopRequested() {
    }

    default void onPlaylistRefresh() {
    }

    default void onDownloadUpdated() {
    }

    default void onChapterLoaded() {
    }

    /**
     * No event above forwards to this or to the two buffering hooks below.
     */
    default void onProgress(int position, int total) {
    }

    default void onBufferingStart() {
    }

    default void onBufferingEnd() {
    }
}
