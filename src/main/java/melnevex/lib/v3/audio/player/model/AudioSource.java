/*
 * AudioDownloader implements this with the chapter's local path and the size the chapter reports.
 */
package melnevex.lib.v3.audio.player.model;

import java.io.File;

/**
 * A file the shared audio downloader fetches: where it goes on disk and how many bytes it has
 * when complete.
 */
public interface AudioSource {

    File getFile();

    long getFileSize();
}
