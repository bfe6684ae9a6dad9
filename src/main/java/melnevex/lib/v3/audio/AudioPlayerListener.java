/*
 * Gathers each outward event of opening an audio book under one name and fans it out to alias
 * callbacks that all do nothing by default, so a screen overrides only the aliases it already
 * uses.
 */
package melnevex.lib.v3.audio;

/**
 * Told how opening an audio book goes: its details fetched, playback ready, all chapters
 * downloaded, or an error code. The reader and the offline helper call the on* methods named
 * onBook* and onError, and ask isCancelled before each step; a screen overrides the names it
 * uses, and each event is passed on to every name that stands for it.
 */
public interface AudioPlayerListener {

    /**
     * Only onFailed receives the code.
     */
    default void onError(int code) {
        onFailed(code);
    }

    /**
     * One fetch fires three aliases in this order; a screen that overrides several of them gets
     * one call on each.
     */
    default void onBookFetched(AudioBook book) {
        onLoaded(book);
        onUpdated(book);
        onAudioUpdated(book);
    }

    default void onBookOpened(AudioBook book) {
        onReadyToPlay(book);
        onStarted(book);
        onAudioStarted(book);
    }

    /**
     * onClosed runs last, after both download aliases.
     */
    default void onBookCompleted(AudioBook book) {
        onDownloaded(book);
        onAudioDownloaded(book);
        onClosed(book);
    }

    /** True once the screen no longer wants the book; the download then stops. */
    default boolean isCancelled() {
        // Either hook alone cancels; both return false by default, so a listener that overrides
        // neither never cancels.
        return shouldStop() || isPaused();
    }

    default void onFailed(int code) {
    }

    default void onLoaded(AudioBook book) {
    }

    default void onUpdated(AudioBook book) {
    }

    default void onAudioUpdated(AudioBook book) {
    }

    default void onReadyToPlay(AudioBook book) {
    }

    default void onStarted(AudioBook book) {
    }

    default void onAudioStarted(AudioBook book) {
    }

    default void onDownloaded(AudioBook book) {
    }

    default void onAudioDownloaded(AudioBook book) {
    }

    default void onClosed(AudioBook book) {
    }

    default boolean shouldStop() {
        return false;
    }

    default boolean isPaused() {
        return false;
    }
}
