/*
 * AudioDownloader implements this by returning its chapter's local path.
 */
package melnevex.lib.v3.audio.player.download;

import java.io.File;

/**
 * A chapter track as the player service keeps it: the chapter's file on disk.
 */
public interface AudioTrackInfo {

    File getFile();
}
