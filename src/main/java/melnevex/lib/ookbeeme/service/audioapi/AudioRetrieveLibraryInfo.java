/*
 * Models one audiobook in the user's library, filled either by Jackson from a library response or
 * by copying from a stored ObAudioUserData or UserLibraryInfo. Jackson uses the no-argument
 * constructor and then fills fields through their @JsonProperty keys. The two copying constructors
 * map each source's getters onto the same fields. Chapters come only from JSON or from setChapters
 * or setList, because neither copying constructor sets them.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.List;

import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown keys are ignored, so fields the server adds do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioRetrieveLibraryInfo {

  @JsonProperty("audioId")
  int audioId;
  @JsonProperty("title")
  String title;
  @JsonProperty("coverImageUrl")
  String coverImageUrl;
  @JsonProperty("issueDate")
  String issueDate;
  @JsonProperty("addedDate")
  String addedDate;
  @JsonProperty("isRemove")
  boolean isRemove;
  @JsonProperty("narrator")
  String narrator;
  @JsonProperty("duration")
  int duration;
  @JsonProperty("author")
  String author;
  /**
   * Stays null when the object is built by either copying constructor or when the key is absent
   * from the JSON.
   */
  @JsonProperty("chapters")
  List<AudioRetrieveChapterInfo> chapters;
  @JsonProperty("permissionLevel")
  int permissionLevel;

  /**
   * Prints only the id, title, cover URL and the two dates; narrator, author, duration, chapters
   * and permission level are left out.
   */
  @Override
  public String toString() {
    return "AudioRetrieveLibraryInfo [audioId=" + audioId + ", title=" + title + ", coverImageUrl=" + coverImageUrl + ", issueDate=" + issueDate + ", addedDate=" + addedDate + "]";
  }

  public int getAudioId() {
    return audioId;
  }

  public String getTitle() {
    return title;
  }

  public String getCoverImageUrl() {
    return coverImageUrl;
  }

  public String getIssueDate() {
    return issueDate;
  }

  public String getAddedDate() {
    return addedDate;
  }

  public boolean isRemove() {
    return isRemove;
  }

  public void setRemove(boolean isRemove) {
    this.isRemove = isRemove;
  }

  public String getNarrator() {
    return narrator;
  }

  public void setNarrator(String narrator) {
    this.narrator = narrator;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setIssueDate(String issueDate) {
    this.issueDate = issueDate;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public List<AudioRetrieveChapterInfo> getChapters() {
    return chapters;
  }

  public void setChapters(List<AudioRetrieveChapterInfo> chapters) {
    this.chapters = chapters;
  }

  public void setAudioId(int audioId) {
    this.audioId = audioId;
  }

  public void setCoverImageUrl(String coverImageUrl) {
    this.coverImageUrl = coverImageUrl;
  }

  public void setAddedDate(String addedDate) {
    this.addedDate = addedDate;
  }

  /**
   * setList and getList read and write the same chapters field as setChapters and getChapters, so
   * a change made through one pair is seen through the other.
   */
  public void setList(List<AudioRetrieveChapterInfo> list) {
    this.chapters = list;
  }

  public List<AudioRetrieveChapterInfo> getList() {
    return this.chapters;
  }

  /**
   * Jackson creates the object through this constructor before it fills the annotated fields.
   */
  public AudioRetrieveLibraryInfo() {
  }

  public int getPermissionLevel() {
    return permissionLevel;
  }

  public void setPermissionLevel(int permissionLevel) {
    this.permissionLevel = permissionLevel;
  }

  /**
   * Copies stored user data field by field; info must not be null, since its getters are called at
   * once, and the cover URL comes from getImageUrl.
   */
  public AudioRetrieveLibraryInfo(ObAudioUserData info) {
    this.audioId = info.getAudiobookId();
    this.issueDate = info.getIssueDate();
    this.addedDate = info.getAddedDate();
    this.isRemove = info.isRemove();
    this.author = info.getAuthor();
    this.duration = info.getDuration();
    this.narrator = info.getNarrator();
    this.title = info.getTitle();
    this.coverImageUrl = info.getImageUrl();
    this.permissionLevel = info.getPermissionLevel();
  }

  /**
   * addedDate takes the purchase date and title takes the reader display title, so these fields
   * draw on different source values than the ObAudioUserData constructor does.
   */
  public AudioRetrieveLibraryInfo(UserLibraryInfo info) {
    this.audioId = info.getAudioBookID();
    this.issueDate = info.getIssueDate();
    this.addedDate = info.getPurchaseDate();
    this.isRemove = info.isRemove();
    this.author = info.getAuthor();
    this.duration = info.getDuration();
    this.narrator = info.getNarrator();
    this.title = info.getDisplayTitleReader();
    this.coverImageUrl = info.getCoverUrl();
    this.permissionLevel = info.getPermissionLevel();
  }
}
