/*
 * Callbacks reporting that a whole book is available and that a chapter download stopped or became
 * ready.
 */
package melnevex.lib.v3.audio;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

public interface AudioDownloadListener {
   public void onBookAvailable(AudioBook book);

   public void onChapterStopped(AudioDownloader stoppedChapter);

   public void onChapterReady(AudioDownloader readyChapter);
}
