/*
 * Callbacks from the shared AudioDownloader; each passes the downloader itself so the listener can
 * read its state, and only the error carries a code.
 */
package melnevex.lib.v3.audio;

/**
 * What the shared AudioDownloader tells about the file it is fetching.
 */
public interface DownloadEvents {

    void onDownloadProgress(AudioDownloader downloader);

    void onDownloadCompleted(AudioDownloader downloader);

    void onDownloadStopped(AudioDownloader downloader);

    void onDownloadCancelled(AudioDownloader downloader);

    void onDownloadError(AudioDownloader downloader, int code);
}
