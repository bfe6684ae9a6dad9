/*
 * Holds one chapter's number, file URL and key, plus an optional title, duration and size. These
 * are either set directly or copied from a download record paired with an info record, and the
 * class is Serializable so instances can go through Java serialization.
 */
package melnevex.lib.v3.audio;

import android.util.Log;

import java.io.Serializable;

import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;

public class AudioChapter implements Serializable {

   private int number;
   private String fileUrl;
   private String key;
   private String title;
   private long duration;
   private long fileSize;

   /**
    * Leaves title null and duration and fileSize at 0 until the setters are called.
    */
   public AudioChapter(int number, String fileUrl, String key) {
      this.number = number;
      this.fileUrl = fileUrl;
      this.key = key;
   }


   /**
    * Number, URL and key come from the download record and title, duration and size from the info
    * record, so both must describe the same chapter.
    */
   public AudioChapter(AudioChapterDownloadInfo info, AudioChapterInfo audioChapterInfo) {
      this.number = info.getNo();
      this.fileUrl = info.getFileUrl();
      this.key = info.getK1();
      this.title = audioChapterInfo.getTitle();
      this.duration = audioChapterInfo.getDuration();
      this.fileSize = audioChapterInfo.getFileSize();

      // The key value is masked in this debug log line.
      Log.d("Audio.Chapter", "[number =" + number + ", fileurl=" + fileSize + ", mkey=***" + ", title=" + title + ", duration=" + duration + ", size" + fileSize + "]");
   }


   public int getNumber() {
      return number;
   }

   public String getFileUrl() {
      return fileUrl;
   }

   /**
    * The value read from getK1 of the download record, or the one passed to the three-argument
    * constructor.
    */
   public String getKey() {
      return key;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public long getDuration() {
      return duration;
   }

   public void setDuration(long duration) {
      this.duration = duration;
   }

   public long getFileSize() {
      return fileSize;
   }

   public void setFileSize(long fileSize) {
      this.fileSize = fileSize;
   }


}
