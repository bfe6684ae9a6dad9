/*
 * Process-wide singleton that downloads every chapter of one audiobook, one chapter at a time in
 * round-robin order. start builds a downloader per chapter and registers itself for download and
 * playback events. resume begins the cycle, and each stopped-chapter event picks the next
 * unfinished chapter unless this book is the one currently playing. Progress is the sum of on-disk
 * file lengths over the sum of expected sizes; it goes to one AudioProgressListener, throttled,
 * and completion is reported once.
 */
package melnevex.lib.v3.audio;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class AudioDownloadManager implements AudioDownloadListener {
   private static AudioDownloadManager instance;
   private ArrayList<AudioDownloader> chapterDownloaders;
   private AudioBook audioBook;
   private AudioProgressListener listener;
   private boolean completed = false;
   /**
    * Index of the chapter last started; -1 means none yet, so the next pick is chapter 0.
    */
   private int currentIndex = -1;
   private Context context;
   /**
    * Cleared for 1800 ms after each progress report, which throttles onChapterReady notifications.
    */
   private boolean canNotify = true;


   public synchronized static AudioDownloadManager getInstance() {
      if (instance == null) {
         instance = new AudioDownloadManager();
      }

      return instance;
   }


   /**
    * Must run before resume: it stops the shared download controller, rebuilds the downloader list
    * and resets completed, canNotify and currentIndex. With a null book or context it returns
    * right after the stop, leaving the previous list in place.
    */
   public void start(Context context, AudioBook audioBook) {
      melnevex.lib.v3.audio.AudioDownloader.getInstance().stop();
      this.context = context;
      this.audioBook = audioBook;

      if (this.audioBook == null || this.context == null) return;

      if (chapterDownloaders == null) {
         chapterDownloaders = new ArrayList<>();
      } else {
         chapterDownloaders.clear();
      }

      for (AudioChapter chapter : this.audioBook.getChapters()) {
         AudioDownloader audioDownloader = new AudioDownloader(this.audioBook.getAudioId(), chapter, this.context);
         chapterDownloaders.add(audioDownloader);
      }

      // Routes controller and player events back into this manager's AudioDownloadListener
      // methods.
      melnevex.lib.v3.audio.AudioDownloader downloadController = melnevex.lib.v3.audio.AudioDownloader.getInstance();
      downloadController.setListener(this);
      MusicService mService = MusicService.getInstance();
      if (mService != null) mService.setBookListener(this);
      completed = false;
      canNotify = true;
      currentIndex = -1;
   }


   public int getProgressPercent() {

      if (chapterDownloaders == null || chapterDownloaders.size() <= 0) return 0;

      long totalStored = 0;
      long totalSize = 0;
      for (AudioDownloader deaudioDownloader : chapterDownloaders) {
         totalStored += deaudioDownloader.getFile().length();
         totalSize += deaudioDownloader.getTotalSize();
      }

      // Stored bytes over expected bytes: 50 MB on disk of 200 MB total gives 25. The cap at 100
      // covers files that are longer than their expected size.
      int percent = (int)(totalStored * 100 / totalSize);

      return (percent > 100) ? 100 : percent;
   }


   /**
    * Clearing the list makes downloadNext do nothing and getProgressPercent report 0 until start
    * runs again.
    */
   public void stop() {

      melnevex.lib.v3.audio.AudioDownloader.getInstance().stop();
      if (chapterDownloaders != null) chapterDownloaders.clear();
   }


   public void resume() {

      downloadNext();
   }


   /**
    * Compares the totals rather than each chapter, and needs chapterDownloaders set; downloadNext
    * checks that before calling here.
    */
   public boolean isAllDownloaded() {

      long totalStored = 0;
      long totalSize = 0;
      for (AudioDownloader deaudioDownloader : chapterDownloaders) {
         totalStored += deaudioDownloader.getFile().length();
         totalSize += deaudioDownloader.getTotalSize();
      }

      return (totalStored >= totalSize);
   }

   /**
    * Once completed is set, further calls do nothing until start resets it.
    */
   private void downloadNext() {

      if (chapterDownloaders == null || chapterDownloaders.size() <= 0 || completed) return;


      if (isAllDownloaded()) {
         completed = true;
         onChapterProgress(audioBook);
         return;
      }

      // Advances round-robin: with 3 chapters, -1 goes to 0, 0 goes to 1, and 2 wraps back to 0.
      if (currentIndex == chapterDownloaders.size() - 1 || currentIndex == -1) {
         currentIndex = 0;
      } else {
         currentIndex += 1;
      }

      currentIndex = currentIndex % chapterDownloaders.size();

      AudioDownloader audioDownloader = chapterDownloaders.get(currentIndex);
      // A finished chapter is skipped by recursing. Because isAllDownloaded was false, some
      // chapter's length differs from its total size, so the recursion stops within one pass.
      if (audioDownloader.getFile().length() == audioDownloader.getTotalSize()) {
         Log.d("Download.audio", audioDownloader.getFile().getName() + " is loaded, go find next chapter");
         downloadNext();
      } else {
         Log.d("Download.audio", audioDownloader.getFile().getName() + " is start downloading");
         audioDownloader.startDownloadSilently();
      }
   }


   /* Listener */

   public void setListener(AudioProgressListener listener) {

      this.listener = listener;
   }


   private void onChapterProgress(AudioBook book) {

      if (listener != null) listener.onCompleted(book);
   }


   private void notifyProgress(int percent) {

      if (listener != null) listener.onProgress(percent);
   }


   /* implements of  AudioDownloadListener */


   @Override
   public void onBookAvailable(AudioBook book) {


      // Ignores events for books other than the one being downloaded.
      if (audioBook.getAudioId() != book.getAudioId()) return;

      onChapterProgress(book);
   }

   @Override
   public void onChapterStopped(AudioDownloader stoppedChapter) {

      // Moves to the next chapter only when no book is marked current or the current book is a
      // different one; while this book is current, stopped chapters start nothing here.
      if (AudioBook.getCurrent() == null || audioBook.getAudioId() != AudioBook.getCurrent().getAudioId()) {
         downloadNext();
      }
   }

   @Override
   public void onChapterReady(AudioDownloader readyChapter) {

      if (!canNotify || readyChapter.getBookId() != audioBook.getAudioId()) return;

      // The Handler binds to the calling thread's Looper, so this must run on a thread that has
      // one; the delayed task re-enables notifications after 1800 ms.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            canNotify = true;
         }
      }, 1800);
      canNotify = false;
      notifyProgress(getProgressPercent());
   }


}
