/*
 * Fans each load outcome out to every listener-style name. The loaders call only onLoadFinished or
 * onLoadFailed, which call the named hooks in a fixed order, and each hook does nothing unless it
 * is overridden. An implementer overrides just the names it uses; one that overrides several
 * success names gets the same event several times.
 */
package melnevex.lib.ui.download;

import melnevex.lib.content.FileFormat;
import melnevex.lib.ui.content.model.Issue;

/**
 * Told how the download of an issue goes. The loaders report through onLoadFinished and
 * onLoadFailed; the shelves, the opener and the cover dialog each listen under their own names
 * for the same events, so every name is here with an empty body and the two report methods call
 * all of the names for their event.
 */
public interface DownloadListener {

    default void onStarted() {
    }

    default void onDownloadStarted() {
    }

    default void onComplete() {
    }

    default void onComplete(Issue issue, FileFormat format) {
    }

    default void onDownloadComplete(Issue issue, FileFormat format) {
    }

    default void onDownloadSuccess(Issue issue, FileFormat format) {
    }

    default void onSuccess(Issue issue, FileFormat format) {
    }

    default void onFailed() {
    }

    default void onDownloadFailed() {
    }

    default void onDownloadCancelled() {
    }

    /** The issue is loaded (or failed): whatever was shown while it loaded can go. */
    default void onDismiss() {
    }

    /** The issue is on disk in the given format. */
    default void onLoadFinished(Issue issue, FileFormat format) {
        // The issue-carrying hooks run first, then the bare onComplete, and onDismiss always runs
        // last.
        onComplete(issue, format);
        onDownloadComplete(issue, format);
        onDownloadSuccess(issue, format);
        onSuccess(issue, format);
        onComplete();
        onDismiss();
    }

    /** The issue could not be loaded. */
    default void onLoadFailed() {
        // A failure calls neither onStarted nor onDownloadCancelled; onDismiss again runs last.
        onFailed();
        onDownloadFailed();
        onDismiss();
    }
}
