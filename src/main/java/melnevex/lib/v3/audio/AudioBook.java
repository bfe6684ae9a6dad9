package melnevex.lib.v3.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.PlaybackListener;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioRetrieveLibraryInfo;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.ui.listener.ProgressListener;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class AudioBook extends MagazineIssueInfoReaderCore implements IssueInfo {

   private int audioId = 0;
   private String title = "";
   private String coverUrl = "";
   private String issueDate = "";
   private String addedDate = "";
   private String author = "";
   private int duration = 0;
   private String narrator = "";

   private int currentContentPercent;
   private boolean loaded;
   private boolean chaptersReady = false;


   private List<AudioChapter> chapters = new ArrayList<>();
   private static AudioBook currentBook;
   private int permissionLevel;


   public AudioBook(AudioRetrieveLibraryInfo bookInfo) {
      audioId = bookInfo.getAudioId();
      author = bookInfo.getAuthor();
      narrator = bookInfo.getNarrator();
      title = bookInfo.getTitle();
      coverUrl = bookInfo.getCoverImageUrl();
      issueDate = bookInfo.getIssueDate();
      addedDate = bookInfo.getAddedDate();
      this.permissionLevel = bookInfo.getPermissionLevel();
   }


   public AudioBook(AudioRetrieveLibraryInfo bookInfo, List<AudioChapterDownloadInfo> chapterDownloads, List<AudioChapterInfo> chapterInfos) {
      audioId = bookInfo.getAudioId();
      author = bookInfo.getAuthor();
      narrator = bookInfo.getNarrator();
      title = bookInfo.getTitle();
      coverUrl = bookInfo.getCoverImageUrl();
      issueDate = bookInfo.getIssueDate();
      addedDate = bookInfo.getAddedDate();
      this.permissionLevel = bookInfo.getPermissionLevel();
      if (chapterDownloads == null) return;
      for (int idx = 0; idx < chapterDownloads.size(); idx++) {
         chapters.add(new AudioChapter(chapterDownloads.get(idx), chapterInfos.get(idx)));
      }
   }


   public AudioBook(ObAudioBookInfo bookInfo) {
      audioId = Integer.parseInt(bookInfo.getAudioIdFromLinkUrl());
      author = bookInfo.getAuthorName();
      title = bookInfo.getTitle();
      coverUrl = bookInfo.getImageUrl();
   }

   public AudioBook(final Context ctx, UserLibraryInfo bookInfo) {
      audioId = bookInfo.getAudioBookID();
      author = bookInfo.getAuthor();
      narrator = bookInfo.getNarrator();
      title = bookInfo.getDisplayTitleReader();
      coverUrl = bookInfo.getCoverUrl();
      issueDate = bookInfo.getIssueDate();
      addedDate = bookInfo.getPurchaseDate();
      this.permissionLevel = bookInfo.getPermissionLevel();

      if (bookInfo.getNarrator()!= null && bookInfo.getNarrator().equals("")) setNarrator(bookInfo.getNarrator());

      List<ObAudioChapterData> obAudioChapterDatas = new ArrayList<>();

      try {
         //    fetch from database
         String userId = SessionManager.getInstance().getSession().getAccount().getProfile().getUserId();


         int obAudioUser = ObAudioUserData.findUserDataID(bookInfo.getAudioBookID(), Integer.parseInt(userId), ctx);

         List<ObAudioChapterData> chaptersData = ObAudioChapterData.findAll(obAudioUser, ctx);

         obAudioChapterDatas = AudioOfflineHelper.sortChaptersByNumber(chaptersData);


         if (obAudioChapterDatas.size() > 0) chaptersReady = true;
         else {
            chaptersReady = false;
            return;
         }


      } catch (Exception ignored) {
         chaptersReady = false;
      }


      List<AudioChapter> chapterList = new ArrayList<>();
      for (ObAudioChapterData obAudioChapterData : obAudioChapterDatas) {
         chapterList.add(obAudioChapterData.toObAudioChapter());
      }

      setChapters(chapterList);

      setCurrentContentSize(bookInfo.getCurrentContentPercent());
   }


   public boolean isChaptersReady() {
      return chaptersReady;
   }

   public List<AudioChapter> getChapters() {
      return chapters;
   }

   public void setChapters(List<AudioChapter> chapters) {
      this.chapters = chapters;
   }


   public void addChapters(List<AudioChapterDownloadInfo> chapterDownloads, List<AudioChapterInfo> chapterInfos) {

      if (chapterDownloads == null) return;
      for (int idx = 0; idx < chapterDownloads.size(); idx += 1) {
         chapters.add(new AudioChapter(chapterDownloads.get(idx), chapterInfos.get(idx)));
      }
   }

   public int getAudioId() {
      return audioId;
   }

   @Override
   public String getTitle() {
      return title;
   }

   public String getCoverUrl2() {
      return coverUrl;
   }

   public String getIssueDate() {
      return issueDate;
   }

   public String getAddedDate() {
      return addedDate;
   }

   public boolean isLoaded() {
      return loaded;
   }


   @Override
   public org.json.JSONObject parseToJson() {
      org.json.JSONObject json = new org.json.JSONObject();
      try {
         json.put("AudioID", this.audioId);
         json.put("Title", this.title);
         json.put("CoverImageUrl", this.coverUrl);
         json.put("IssueDate", this.issueDate);
         json.put("AddedDate", this.addedDate);
         json.put("Author", this.author);
         json.put("Duration", this.duration);
         json.put("Narrator", this.narrator);

      } catch (Exception e) {
         e.printStackTrace();
      }
      return json;
   }


   @Override
   public void setCurrentCoverSize(int max) {

   }

   @Override
   public int getCurrentCoverSize() {
      return 0;
   }

   @Override
   public void setMaxCoverSize(int max) {

   }

   @Override
   public int getMaxCoverSize() {
      return 0;
   }

   @Override
   public void setIsDownloadedContent(boolean isDownloaded) {

   }

   @Override
   public boolean isDownloadedContent() {
      return false;
   }

   @Override
   public boolean isDownloadedCover() {
      return true;
   }

   @Override
   public void setIsDownloadedCover(boolean isDownloaded) {

   }

   @Override
   public boolean isSample() {
      return false;
   }

   @Override
   public int getKind() {
      return 0;
   }

   @Override
   public void setProgressDownloadCoverListener(ProgressListener un) {

   }

   @Override
   public void removeProgressDownloadCoverListener(ProgressListener un) {

   }

   @Override
   public void clearProgressDownloadListener() {

   }

   @Override
   public boolean isDisney() {
      return false;
   }

   @Override
   public boolean isInvert() {
      return false;
   }

   @Override
   public boolean isEpubFormat() {
      return false;
   }


   @Override
   public String getMagazineCode() {
      return "";
   }

   @Override
   public void setMaxContentSize(int in) {

   }

   @Override
   public String getName() {
      return getTitle();
   }

   @Override
   public String getMagazineName() {
      return getTitle();
   }

   @Override
   public String getIssueCode() {
      return audioId + "";
   }

   @Override
   public int getMagazineIssueType() {
      return ContentType.AUDIO.getIntValue();
   }


   @Override
   public int getCurrentCoverPercent() {
      return 0;
   }

   @Override
   public String getCoverUrl() {
      return getCoverUrl2();
   }

   @Override
   public void setCurrentContentSize(int percentSize) {
      currentContentPercent = percentSize;

   }

   @Override
   public int getCurrentContentPercent() {
      return currentContentPercent;
   }


   @Override
   public Date getIssuePublishDate() {
      return (issueDate == null) ? null : PlaybackListener.parseDate(issueDate);
   }

   @Override
   public Date getIssueAddedToLibraryDate() {
      return (addedDate == null) ? null : PlaybackListener.parseDate(addedDate);
   }

   @Override
   public String getAuthor() {
      return author;
   }

   public int getDuration() {
      return duration;
   }

   public String getNarrator() {
      return narrator;
   }

   public void setNarrator(String narrator) {
      this.narrator = narrator;
   }

   public static AudioBook getCurrent() {
      return currentBook;
   }

   public static void clearCurrent() {

      currentBook = null;
   }


   public void setAsCurrent() {

      currentBook = this;
   }

   @Override
   public ContentType getContentType() {
      return ContentType.AUDIO;
   }


   @Override
   public String getDisplayTitleReader() {
      return "";
   }




}
