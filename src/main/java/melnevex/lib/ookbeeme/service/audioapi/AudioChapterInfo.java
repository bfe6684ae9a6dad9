/*
 * Holds one chapter entry read from JSON, with Jackson mapping the keys no, title, duration and
 * fileSize onto the private fields that the getters and setters expose.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Keys the class does not declare are skipped instead of failing the parse, so extra server fields
 * do no harm.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioChapterInfo {
  @JsonProperty("no")
  private int mNo;

  @JsonProperty("title")
  private String mTitle;

  /**
   * A missing duration or fileSize key leaves the field at 0, so zero can mean either absent or
   * empty.
   */
  @JsonProperty("duration")
  private long mDuration;

  @JsonProperty("fileSize")
  private long mFileSize;

  public void setTitle(String mTitle) {
    this.mTitle = mTitle;
  }

  public void setNo(int mNo) {
    this.mNo = mNo;
  }

  public void setFileSize(long mFileSize) {
    this.mFileSize = mFileSize;
  }

  public void setDuration(long mDuration) {
    this.mDuration = mDuration;
  }

  @Override
  public String toString() {
    return "AudioChapterInfo [mNo=" + mNo + ", mName=" + mTitle + ", mDuration=" + mDuration + ", mFileSize=" + mFileSize + "]";
  }

  public int getNo() {
    return mNo;
  }

  public String getTitle() {
    return mTitle;
  }

  public long getDuration() {
    return mDuration;
  }

  public long getFileSize() {
    return mFileSize;
  }
}
