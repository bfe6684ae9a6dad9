/*
 * Holds one entry of a user's library as an ORMLite row, keyed by issue code. It is filled from
 * one of three source models: a LibraryItem, a MagazineIssueInfo used for reading or sampling, or
 * a GetMagazineLibraryInfo. Every constructor first writes the same sentinel defaults and then
 * copies the source fields. The string itemType drives the type checks, content type, grouping,
 * expiry text and audio id lookups. saveToDatabase and deleteFromDatabase write or remove the row
 * in a per-user database, and parseToJson rebuilds the JSON shape the reader core consumes.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import account.library.LibraryItem;

import melnevex.lib.AppResources;
import melnevex.lib.CommonUtil;
import melnevex.lib.PlaybackListener;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.AudioRetrieveLibraryInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "UserLibraryInfo")
public class UserLibraryInfo extends MagazineIssueInfoReaderCore implements Serializable,Comparable<UserLibraryInfo>,Issue,IssueInfo {
    private String mHeaderLibrarySection = null;
    private int permissionLevel;

    public static final String TYPE_MAGAZINE = "Magazine";
    public static final String TYPE_BOOK = "Book";
    public static final String TYPE_AUDIO = "Audio";
    public static final String TYPE_NEWSPAPER = "Newspaper";
    public static final String TYPE_DISNEY = "Disney";
    public static final String TYPE_SKILLLANE = "Skilllane";
    public static final String TYPE_WRITER_BOOK = "WriterBook";
    public static final String TYPE_TK_HEADER_MAGAZINE = "TYPE_TK_HEADER_MAGAZINE";
    public static final String TYPE_TK_HEADER_BOOK = "TYPE_TK_HEADER_BOOK";
    public static final String TYPE_TK_HEADER_NEWSPAPER = "TYPE_TK_HEADER_NEWSPAPER";
    public static final String TYPE_TK_HEADER_AUDIOBOOKS = "TYPE_TK_HEADER_AUDIOBOOKS";
    /**
     * Primary key of the row: createOrUpdate and delete match on it, and compareTo orders entries
     * by it, so it must be non-null before saving or sorting.
     */
    @DatabaseField(id = true)
    private String issueCode;

    @DatabaseField
    private String magazineCode;

    @DatabaseField
    private String magazineName;

    @DatabaseField
    private String name;

    /**
     * Numeric kind derived from the item type string by the constructors: Book maps to 1, Magazine
     * to 0, Newspaper to 2, Audio to 3, Skilllane to 8, and anything else to 1.
     */
    @DatabaseField
    private int magazineIssueType ;

    @DatabaseField
    private String coverUrl;

    @DatabaseField
    private String coverPath;

    @DatabaseField
    private boolean isComplete;

    @DatabaseField
    private String itemType;

    @DatabaseField
    private String hash;

    @DatabaseField
    private String bookSeriesName;

    @DatabaseField
    private String bookSeriesCode;

    @DatabaseField
    private String author;

    @DatabaseField
    private String narrator;

    @DatabaseField
    private int duration;

    @DatabaseField
    private int bookSeriesOrder;

    @DatabaseField
    private boolean isMatureContent;

    @DatabaseField
    private String itemCode;

    @DatabaseField
    private boolean isReadNow;

    @DatabaseField
    private boolean isDisney;

    /**
     * Sentinel default for every date string; isReaded treats a recent-read date equal to it as
     * never read.
     */
    public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @DatabaseField
    private String displayTitleReader ;

    public boolean isExpired() {
        return expired;
    }

    /**
     * Read together with the three countdown fields below by getDisplayStringToExpired and
     * shouldWarningExpired; once true, both stop producing expiry output.
     */
    @DatabaseField
    private boolean expired;

    @DatabaseField
    private int daysToExpired;

    @DatabaseField
    private int hoursToExpired;

    @DatabaseField
    private int minutesToExpired;

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    @DatabaseField
    private boolean isSample = false;
    @DatabaseField
    private boolean isEpubFormat = false;
    @DatabaseField
    private int readDirection = 0; // 1 = invert

    @DatabaseField
    private String issueDate ;
    @DatabaseField
    private String purchaseDate;

    public void setDisplayTitleReader(String displayTitleReader) {
        this.displayTitleReader = displayTitleReader;
    }

    @DatabaseField
    private boolean isRemove;

    @DatabaseField
    private boolean mustUpdateToServer = false;


    @DatabaseField
    private String timeStamp;


    /**
     * Both revision fields start at -404 in every constructor, and the source constructors then
     * replace only contentRevision.
     */
    @DatabaseField
    private int oldContentRevision;

    @DatabaseField
    private int contentRevision ;

    @DatabaseField
    private String recentReadDate ;

    @DatabaseField
    private String downloadQueueTimeStamp ;

    @DatabaseField
    private int downloadQueueProgress ;

    @DatabaseField
    private String path;

    /**
     * Stored as the int value of a DownloadQueueStatus so ORMLite can persist it;
     * getDownloadQueueStatus maps it back.
     */
    @DatabaseField
    private int downloadQueueStatus ;

    /**
     * -404 is kept when the source carries no server id (the MagazineIssueInfo constructor never
     * sets it); getAudioBookID checks for exactly this value.
     */
    @DatabaseField
    private int idFromServer;

    @DatabaseField
    private String dueDate;

    @DatabaseField
    private String loanDate;

    @DatabaseField
    private int fileSize;

    @DatabaseField
    private int interactiveSize;

    @SuppressWarnings("unused")
    public UserLibraryInfo(){
        // The field initializers for isSample, isEpubFormat, readDirection and expireDate have
        // already run before this body, so expireDate is written to the same empty string a second
        // time.
        oldContentRevision = -404;
        contentRevision = -404;
        issueDate = UserLibraryInfo.dummyTimeStamp;
        timeStamp = UserLibraryInfo.dummyTimeStamp;
        recentReadDate = UserLibraryInfo.dummyTimeStamp;
        downloadQueueTimeStamp = UserLibraryInfo.dummyTimeStamp;
        downloadQueueProgress = 0;
        downloadQueueStatus = DownloadQueueStatus.None.getValue();
        idFromServer = -404;
        dueDate = UserLibraryInfo.dummyTimeStamp;
        loanDate = UserLibraryInfo.dummyTimeStamp;
        expireDate = "";
    }
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }


    /**
     * Copies a library API item; book.getItemType() must be non-null, because it is dereferenced
     * several times below.
     */
    public UserLibraryInfo(LibraryItem book){
        oldContentRevision = -404;
        contentRevision = -404;
        issueDate = UserLibraryInfo.dummyTimeStamp;
        timeStamp = UserLibraryInfo.dummyTimeStamp;
        recentReadDate = UserLibraryInfo.dummyTimeStamp;
        downloadQueueTimeStamp = UserLibraryInfo.dummyTimeStamp;
        downloadQueueProgress = 0;
        downloadQueueStatus = DownloadQueueStatus.None.getValue();
        idFromServer = -404;
        dueDate = UserLibraryInfo.dummyTimeStamp;
        loanDate = UserLibraryInfo.dummyTimeStamp;

        name = book.getName();
        magazineName = book.getDisplayName();
        issueCode = book.getCode();
        // Falls back to the display name so grouping by magazine code still has a key when the
        // item has no head code.
        if(book.getHeadCode() != null) {
            magazineCode = book.getHeadCode();
        }else{
            magazineCode = book.getDisplayName();
        }
        // The equalsIgnoreCase checks are mutually exclusive, so their order does not change the
        // result; for example "audio" gives 3, and an unknown type such as "WriterBook" gives 1.
        magazineIssueType = book.getItemType().equalsIgnoreCase(TYPE_BOOK)? 1:(book.getItemType().equalsIgnoreCase(TYPE_MAGAZINE)? 0:(book.getItemType().equalsIgnoreCase(TYPE_SKILLLANE)? 8:(book.getItemType().equalsIgnoreCase(TYPE_NEWSPAPER) ? 2 : (book.getItemType().equalsIgnoreCase(TYPE_AUDIO)? 3: 1))));
        // Magazines (0) and newspapers (2) show the issue name after the title, e.g. display
        // "Weekly" and name "No. 5" give "Weekly | No. 5"; books and audio use the display name
        // alone.
        if (getMagazineIssueType() == 0 || getMagazineIssueType() == 2) {
            displayTitleReader = book.getDisplayName()+" | "+book.getName();
        } else{
            displayTitleReader = book.getDisplayName();
        }
        idFromServer = book.getId();
        isSample = false;
        String defaultFormat = book.getDefaultFormat();
        // A null default format yields false instead of throwing, and the match ignores case, so
        // "EPUB" counts as epub.
        this.isEpubFormat = defaultFormat != null && defaultFormat.equalsIgnoreCase("epub");
        isRemove = book.isRemove();
        purchaseDate = book.getPurchaseDate();
        issueDate = book.getIssueDate();
        contentRevision = book.getContentRevision();
        coverUrl = book.getCoverUrl();
        // This constructor leaves expireDate at its field initializer value, the empty string.
        coverPath = "";
        isComplete = false;
        itemType = book.getItemType();
        hash = book.getHash();
        bookSeriesName = book.getBookSeriesName();
        bookSeriesCode = book.getBookSeriesCode();
        author = book.getAuthor();
        readDirection = book.getReadDirection();
        narrator = book.getNarrator();
        duration = book.getDuration();
        bookSeriesCode = book.getBookSeriesCode();
        bookSeriesName = book.getBookSeriesName();
        bookSeriesOrder = book.getBookSeriesOrder();
        isMatureContent = book.isMatureContent();
        itemCode = book.getItemCode();
        dueDate = book.getDueDate();
        loanDate = book.getLoanDate();
        isReadNow = book.isReadNow();
        isDisney = book.isDisney();
    }

    /**
     * Builds an entry from a reader-side issue; idFromServer, dueDate and loanDate keep their
     * sentinels because this source supplies none of them.
     */
    public UserLibraryInfo(MagazineIssueInfo book, boolean isSample){
        oldContentRevision = -404;
        contentRevision = -404;
        issueDate = UserLibraryInfo.dummyTimeStamp;
        timeStamp = UserLibraryInfo.dummyTimeStamp;
        recentReadDate = UserLibraryInfo.dummyTimeStamp;
        downloadQueueTimeStamp = UserLibraryInfo.dummyTimeStamp;
        downloadQueueProgress = 0;
        downloadQueueStatus = DownloadQueueStatus.None.getValue();
        idFromServer = -404;
        dueDate = UserLibraryInfo.dummyTimeStamp;
        loanDate = UserLibraryInfo.dummyTimeStamp;

        name = book.getName();
        magazineName = book.getMagazineName();
        issueCode = book.getIssueCode();
        author = book.getAuthor();
        magazineCode = book.getHeadCode();
        displayTitleReader = book.getDisplayTitleReader();
        this.isSample = isSample;
        isEpubFormat = book.isEpubFormat();
        isRemove = book.isRemove();
        // Purchase and issue dates are both stamped with the current time from CommonUtil rather
        // than copied from the source.
        purchaseDate = CommonUtil.createTimeStamp();
        issueDate = CommonUtil.createTimeStamp();
        contentRevision = book.getContentRevision();
        coverUrl = book.getCoverUrl();
        coverPath = "";
        isComplete = book.isCompleteInfo();
        // A sample is always treated as a book (type 1), whatever kind the source issue is.
        if (isSample){
            itemType = UserLibraryInfo.TYPE_BOOK;
            magazineIssueType = 1;
        }else {
            // Only 1 and 0 map to Book and Magazine; every other value, such as 3, is stored as
            // Newspaper while magazineIssueType keeps the original number.
            itemType = book.getMagazineIssueType() == 1 ? UserLibraryInfo.TYPE_BOOK:(book.getMagazineIssueType() == 0? UserLibraryInfo.TYPE_MAGAZINE:UserLibraryInfo.TYPE_NEWSPAPER);
            magazineIssueType = book.getMagazineIssueType();
        }
        readDirection = book.getReadDirection();
        isMatureContent = false;
    }

    /**
     * Same mapping as the LibraryItem constructor, except that itemCode, dueDate, loanDate,
     * isReadNow and isDisney are not copied: the dates keep the sentinel, itemCode stays null and
     * both flags stay false.
     */
    public UserLibraryInfo(GetMagazineLibraryInfo book){
        oldContentRevision = -404;
        contentRevision = -404;
        issueDate = UserLibraryInfo.dummyTimeStamp;
        timeStamp = UserLibraryInfo.dummyTimeStamp;
        recentReadDate = UserLibraryInfo.dummyTimeStamp;
        downloadQueueTimeStamp = UserLibraryInfo.dummyTimeStamp;
        downloadQueueProgress = 0;
        downloadQueueStatus = DownloadQueueStatus.None.getValue();
        idFromServer = -404;
        dueDate = UserLibraryInfo.dummyTimeStamp;
        loanDate = UserLibraryInfo.dummyTimeStamp;

        name = book.getName();
        magazineName = book.getDisplayName();
        issueCode = book.getCode();
        if(book.getHeadCode() != null) {
            magazineCode = book.getHeadCode();
        }else{
            magazineCode = book.getDisplayName();
        }
        magazineIssueType = book.getItemType().equalsIgnoreCase(TYPE_BOOK) ? 1 : (book.getItemType().equalsIgnoreCase(TYPE_MAGAZINE) ? 0 : (book.getItemType().equalsIgnoreCase(TYPE_NEWSPAPER) ? 2 : (book.getItemType().equalsIgnoreCase(TYPE_SKILLLANE) ? 8 : (book.getItemType().equalsIgnoreCase(TYPE_AUDIO) ? 3 : 1))));
        if (getMagazineIssueType() == 0 || getMagazineIssueType() == 2) {
            displayTitleReader = book.getDisplayName() + " | " + book.getName();
        } else {
            displayTitleReader = book.getDisplayName();
        }

        idFromServer = book.getId();
        isSample = false;
        String defaultFormat = book.getDefaultFormat();
        this.isEpubFormat = defaultFormat != null && defaultFormat.equalsIgnoreCase("epub");
        isRemove = book.isRemove();
        purchaseDate = book.getPurchaseDate();
        issueDate = book.getIssueDate();
        contentRevision = book.getContentRevision();
        coverUrl = book.getCoverUrl();
        coverPath = "";
        isComplete = false;
        itemType = book.getItemType();
        hash = book.getHash();

        bookSeriesName = book.getBookSeriesName();
        bookSeriesCode = book.getBookSeriesCode();
        author = book.getAuthor();
        readDirection = book.getReadDirection();

        narrator = book.getNarrator();
        duration = book.getDuration();
        bookSeriesCode = book.getBookSeriesCode();

        bookSeriesName = book.getBookSeriesName();
        bookSeriesOrder = book.getBookSeriesOrder();

        isMatureContent = book.isMatureContent();
    }

    public DownloadQueueStatus getDownloadQueueStatus() {
        // Only Queue and Pause are recognised; any other stored value, including unknown numbers,
        // reads back as None.
        if (downloadQueueStatus == DownloadQueueStatus.Queue.getValue()){
            return DownloadQueueStatus.Queue;
        }else if (downloadQueueStatus == DownloadQueueStatus.Pause.getValue()){
            return DownloadQueueStatus.Pause;
        }else {
            return DownloadQueueStatus.None;
        }
    }

    public void setDownloadQueueStatus(DownloadQueueStatus downloadQueueStatus) {
        // A null argument throws NullPointerException because getValue() is called on it.
        this.downloadQueueStatus = downloadQueueStatus.getValue();
    }

    public int getDownloadQueueProgress() {
        return downloadQueueProgress;
    }

    public void setDownloadQueueProgress(int downloadQueueProgress) {
        this.downloadQueueProgress = downloadQueueProgress;
    }

    public String getDownloadQueueTimeStamp() {
        return downloadQueueTimeStamp;
    }

    public void setDownloadQueueTimeStamp(String downloadQueueTimeStamp) {
        this.downloadQueueTimeStamp = downloadQueueTimeStamp;
    }

    @Override
    public  String getName(){
        return name;
    }

    @Override
    public  String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    @Override
    public  String getIssueCode() {
        return issueCode;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    @Override
    public String getMagazineCode() {
        // Falls back to the reader title when no code was stored, so canHaveGroup can see a
        // non-null code even for entries built without a head code.
        if(magazineCode == null){
            return displayTitleReader;
        }else {
            return magazineCode;
        }
    }

    @Override
    public String getDisplayTitleReader() {
        // A null reader title falls back to getTitle(), which returns magazineName and may itself
        // be null.
        if(displayTitleReader != null) {
            return displayTitleReader;
        }else{
            return getTitle();
        }
    }

    @Override
    public int getMagazineIssueType(){
        return magazineIssueType;
    }

    @Override
    public boolean isSample() {
        return isSample;
    }

    public void setSample(boolean sample) {
        isSample = sample;
    }

    @Override
    public boolean isEpubFormat() {
        return isEpubFormat;
    }

    @Override
    public boolean isInvert() {
        // Only the value 1 means right-to-left reading; 0 and every other value read as normal
        // direction.
        return readDirection == 1;
    }

    @Override
    public JSONObject parseToJson() {
        // Builds the issue description the reader core expects; CoverPath is always empty and
        // PageCount is always 0 regardless of stored data.
        JSONObject jsonBuilder = new JSONObject();
        try {

            // org.json's put removes the key when the value is null, so null fields such as
            // dueDate or hash are simply absent from the output.
            jsonBuilder.put("DueDate", dueDate);
            jsonBuilder.put("isReadNow", isReadNow);

            jsonBuilder.put("Code", issueCode);
            jsonBuilder.put("MagazineName", magazineName);
            jsonBuilder.put("MagazineType", magazineIssueType);
            jsonBuilder.put("IssueName", name);
            jsonBuilder.put("HeadCode", magazineCode);
            jsonBuilder.put("CoverUrl", coverUrl);
            jsonBuilder.put("CoverPath", "");
            jsonBuilder.put("Author", author);
            jsonBuilder.put("PageCount", 0);
            jsonBuilder.put("Revision", contentRevision);

            // SupportedMediaFormats is present only for epub entries, holding the single string
            // "3"; non-epub entries omit the key entirely.
            if (isEpubFormat()) {
                JSONArray jsonList = new JSONArray();
                jsonList.put("3");
                jsonBuilder.put("SupportedMediaFormats", jsonList);
            }


            jsonBuilder.put("Hash", hash);
            jsonBuilder.put("IsSample", isSample);
            jsonBuilder.put("HasSingleCoverPage", "");



        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonBuilder;
    }

    @Override
    public Date getIssuePublishDate() {
        // Both publish and added-to-library dates are parsed from the stored strings by
        // PlaybackListener.parseDate, so a sentinel date parses like any other value.
        return PlaybackListener.parseDate(issueDate);
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        return PlaybackListener.parseDate(purchaseDate);
    }


    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCoverPath() {
        return "";
    }

    public void setCoverPath() {
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public String getItemType() {
        // Null is reported as "Book", which makes every is*Type check and getContentType treat an
        // untyped row as a book instead of throwing.
        if (itemType == null){
            return "Book";
        } else {
            return itemType;
        }
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean isRemove) {
        this.isRemove = isRemove;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimestamp(String timestamp) {
        timeStamp = timestamp;
    }

    /**
     * Both format checks below always return false for library entries, whatever the stored data
     * says.
     */
    public boolean isGreelaneFormat(){
        return false;
    }

    public boolean isPDFFormat(){
        return false;
    }

    public void setMustUpdateToServer(boolean mustUpdateToServer) {
        this.mustUpdateToServer = mustUpdateToServer;
    }

    public int getOldContentRevision() {
        return oldContentRevision;
    }

    public void setOldContentRevision(int oldContentRevision) {
        this.oldContentRevision = oldContentRevision;
    }

    public int getContentRevision() {
        return contentRevision;
    }

    public void setContentRevision(int contentRevision) {
        this.contentRevision = contentRevision;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getRecentReadDate() {
        // Repairs a null loaded from the database by writing the sentinel back into the field, so
        // the next call and isReaded see the same value.
        if(recentReadDate == null){
            recentReadDate = "2010-03-01T00:00:00Z";
        }
        return recentReadDate;
    }

    public void setRecentReadDate(String recentReadDate) {
        this.recentReadDate = recentReadDate;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public void setReadDirection(int readDirection) {
        this.readDirection = readDirection;
    }

    public String getBookSeriesCode() {
        return bookSeriesCode;
    }

    public void setBookSeriesCode(String bookSeriesCode) {
        this.bookSeriesCode = bookSeriesCode;
    }

    @Override
    public String getAuthor(){
        if(author == null){
            return "";
        }else {
            return author;
        }
    }

    @Override
    public int getKind() {
        return magazineIssueType;
    }

    @Override
    public String getTitle() {
        return magazineName;
    }

    @Override
    public boolean isDisney() {
        return isDisney;
    }

    public void setIsDisney(boolean Disney) {
        isDisney = Disney;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookSeriesName() {
        if(bookSeriesName == null){
            return "";
        }else {
            return bookSeriesName;
        }
    }

    public void setBookSeriesName(String bookSeriesName) {
        this.bookSeriesName = bookSeriesName;
    }

    public boolean saveToDatabase(Context context, String userID) {
        // The manager is looked up per user, so each userID reads and writes its own library
        // database.
        OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(context,userID);
        try {
            // createOrUpdate matches on issueCode: an existing row with the same code is
            // overwritten, otherwise a new row is inserted.
            Dao.CreateOrUpdateStatus createOrUpdateStatus =  dbManager.getHelper().getUserLibraryInfoDao().createOrUpdate(this);
            // Any database error is printed and reported as false, so callers cannot tell a
            // failure from an unchanged row.
            return createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteFromDatabase(Context context, String userID) {
        OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(context,userID);
        try {
            // Delete matches on issueCode; true only when exactly one row was removed, so deleting
            // an entry that was never saved returns false.
            return dbManager.getHelper().getUserLibraryInfoDao().delete(this) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getBookSeriesOrder() {
        return bookSeriesOrder;
    }

    public String getNarrator() {
        if(narrator == null){
            return "";
        }else {
            return narrator;
        }
    }

    public int getDuration() {
        return duration;
    }

    public boolean isBookType() {
        // All of these checks go through getItemType(), so a null type matches only isBookType,
        // and the header type "header" matches none of them.
        return this.getItemType().equalsIgnoreCase("Book");
    }
    public boolean isMagazineType() {
        return this.getItemType().equalsIgnoreCase(TYPE_MAGAZINE);
    }
    public boolean isNewsPaperType() {
        return this.getItemType().equalsIgnoreCase("Newspaper");
    }
    public boolean isAudioType() {
        return this.getItemType().equalsIgnoreCase(TYPE_AUDIO);
    }
    public boolean isWriterBookType() {
        return this.getItemType().equalsIgnoreCase(TYPE_WRITER_BOOK);
    }
    public boolean isDisneyType() {
        return this.getItemType().equalsIgnoreCase(TYPE_DISNEY);
    }
    public boolean isSkillLaneType() {
        return this.getItemType().equalsIgnoreCase(TYPE_SKILLLANE);
    }
    public boolean isReaded() {
        // getRecentReadDate() replaces null with the sentinel first, so a null read date counts as
        // unread, and any other string counts as read.
        return !getRecentReadDate().equalsIgnoreCase(dummyTimeStamp);
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public int getAudioBookID() {
        // Audio entries without a server id (still -404) fall back to parsing issueCode as an int,
        // which throws NumberFormatException for a non-numeric code; non-audio entries always get
        // -404.
        if(getItemType().equalsIgnoreCase("Audio")){
            if(getIdFromServer() == -404){
                return Integer.parseInt(this.issueCode);
            }else{
                return getIdFromServer();
            }
        }else{
            return -404;
        }
    }

    public AudioRetrieveLibraryInfo toAudioRetrieveLibraryInfo() {
        // Returns null for every non-audio entry, so callers must check before use.
        if (!isAudioType()) {
            return null;
        }
        return new AudioRetrieveLibraryInfo(this);
    }

    public void setTkHeaderLibrarySection(String header){
        // Turns the entry into a list section header: itemType "header" makes every type check
        // false and getContentType fall through to MAGAZINE.
        this.itemType = "header";
        mHeaderLibrarySection = header;
    }

    public String getTkHeaderLibrarySection(){
        return mHeaderLibrarySection;
    }

    public String getTkItemCode() {
        return itemCode;
    }

    public void setTkItemCode(String code) {
       this.itemCode = code;
    }

    @Override
    public  ContentType getContentType(){
        // Checked in order magazine, book, newspaper, audio; Disney, Skilllane, WriterBook and
        // header entries all fall through to MAGAZINE.
        if(isMagazineType()){
            return  ContentType.MAGAZINE;
        }
        if(isBookType()){
            return  ContentType.BOOK;
        }
        if(isNewsPaperType()){
            return  ContentType.NEWSPAPER;
        }
        if(isAudioType()){
            return  ContentType.AUDIO;
        }
        return ContentType.MAGAZINE;
    }

    public int getIdFromServer() {
        return idFromServer;
    }

    public String getTkLoanDate(){
        return loanDate;
    }

    public String getTkDueDate(){
        return dueDate;
    }

    public boolean getTkIsReadNow() {
        return isReadNow;
    }

    public String getDisplayStringToExpired(Context context) {
        // Stays empty for expired entries, non-Skilllane entries, and entries whose three
        // countdown values are all zero or negative.
        String output = "";
        boolean isExpired = expired;

        if(!isExpired && isSkilllane()) {
            // The largest non-zero unit wins; for example days 0 and hours 5 give "5 " followed by
            // the hours string resource, and minutes are ignored.
            if(daysToExpired > 0) {
                output = buildExpiredDisplay(daysToExpired, context.getString(AppResources.StringResources.days));
            } else if(hoursToExpired > 0) {
                output = buildExpiredDisplay(hoursToExpired, context.getString(AppResources.StringResources.hours));
            } else if(minutesToExpired > 0) {
                output = buildExpiredDisplay(minutesToExpired, context.getString(AppResources.StringResources.minutes));
            }
        }
        return  output;
    }

    // Drops the plural "s" from the unit when the amount is 1
    private String buildExpiredDisplay(int timeToExpired, String timeType) {
        // timeType must be non-empty, because substring(length-1) throws on an empty string; for
        // example 1 with a unit ending in "s" loses that last letter, while 2 keeps it.
        String strResult =  String.valueOf(timeToExpired) + " " +timeType;
        return (timeToExpired == 1 && "s".equalsIgnoreCase(timeType.substring(timeType.length()-1))) ? StringUtils.chop(strResult) : strResult;
    }


    public boolean isSkilllane() {
        return this.getItemType().equalsIgnoreCase(TYPE_SKILLLANE);
    }

    public boolean haveBookSeriesName(){
        // getBookSeriesName maps null to "", so for book, audio and writer-book entries this
        // returns true even when no series name was stored.
        if(isBookType() || isAudioType() || isWriterBookType()){
            return getBookSeriesName() != null;
        }else{
            return false;
        }
    }
    public String getGroupName(){
        // Returns the series name for grouped books and audio, otherwise the magazine code; this
        // reads the raw fields, not the getters, so the result can be null.
        if(canHaveGroup()){
            if(haveBookSeriesName()){
                return bookSeriesName;
            }else{
                return magazineCode;
            }
        }else{
            return "";
        }
    }

    public boolean shouldWarningExpired() {
        // Zero and negative day counts also count as soon; for example daysToExpired 2, a
        // non-empty expireDate and expired false give true, while an empty or null expireDate
        // always gives false.
        boolean isExpireSoon = (this.daysToExpired <= 3 );
        boolean isExpired = expired;
        boolean isHaveExpireDate = !TextUtils.isEmpty(expireDate);
        return (isExpireSoon && isHaveExpireDate) && !isExpired;
    }

    public boolean canHaveGroup(){
        // Books group by series code; magazines and newspapers group by getMagazineCode(), which
        // falls back to the reader title. Here the type names are matched with exact case, unlike
        // the case-insensitive type checks above.
        if(isBookType()) {
            return getBookSeriesCode() != null;
        }else if(getItemType().equals("Magazine") || getItemType().equals("Newspaper")){
            return getMagazineCode() != null;
        }else{
            return false;
        }
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(UserLibraryInfo userLibraryInfo) {
        // Orders entries by issue code in natural string order; a null code on either side throws
        // NullPointerException.
        return this.issueCode.compareTo(userLibraryInfo.getIssueCode());
    }

    /**
     * Read only by shouldWarningExpired; TextUtils.isEmpty treats null and "" alike, so either
     * value means no expiry date.
     */
    @DatabaseField
    private String expireDate = "";

}
