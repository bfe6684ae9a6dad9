/*
 * Holds one library item (a magazine issue, book, newspaper or audio title, chosen by kind) in
 * three forms at once: Jackson fills it from the service's JSON, ORMLite stores it in the
 * LibraryIssueInfo table keyed by code, and a hand-written JSONObject pair reads and writes a
 * fixed subset of eleven keys. The three format flags start false and are copied from the nested
 * contentFormats only when setupFormat is called, so callers run it after deserializing. Issue and
 * add dates are kept as text and turned into Date values on first request, then cached in Date
 * fields that are also stored. Kind also changes what getMagazineCode, getName and
 * getDisplayTitleReader return.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.PlaybackListener;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleItem;
import melnevex.lib.ookbeeme.service.user.model.IssueSummary;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.util.ISO8601DateFormat;
import org.json.JSONObject;

@DatabaseTable(tableName = "LibraryIssueInfo")
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryIssueInfo extends MagazineIssueInfoReaderCore implements Serializable, Issue, IssueInfo {

    private static final long serialVersionUID = -8856180788456454175L;

    private static final String KEY_TITLE = "title";
    private static final String KEY_CODE = "code";
    public static final String KEY_KIND = "kind";
    private static final String KEY_MAGAZINECODE = "magazineCode";
    private static final String KEY_MAGAZINENAME = "magazineName";
    public static final String KEY_PERMISSIONLEVEL = "permissionLevel";
    private static final String KEY_COVERIMAGEURI = "coverImageUri";
    private static final String KEY_SMALLTITLE = "smallTitle";
    private static final String KEY_MATURE_CONTENT = "isMatureContent";
    private static final String KEY_IS_RTL = "isRtl";
    private static final String KEY_AUTHOR = "author";
    private static final String KEY_CONTENTFORMAT = "contentFormats";
    /**
     * Default for downloadQueueTimeStamp, a fixed ISO-8601 text value, so a new record never has a
     * null queue time stamp.
     */
    public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";

    @DatabaseField
    private String downloadQueueTimeStamp = dummyTimeStamp;

    @DatabaseField
    private int downloadQueueProgress = 0;

    /**
     * Stored as the enum's int value; getDownloadQueueStatus maps it back, and any value other
     * than Queue or Pause reads as None.
     */
    @DatabaseField
    private int downloadQueueStatus = DownloadQueueStatus.None.getValue();

    @DatabaseField
    private String narrator = "";

    /**
     * Has no DatabaseField, so it is not written to the table; only the three support flags below
     * survive a database round trip.
     */
    @JsonProperty(KEY_CONTENTFORMAT)
    private ContentFormats contentFormats = new ContentFormats();

    @DatabaseField
    @JsonProperty("supportsPdf")
    private boolean supportPdf = false;

    @DatabaseField
    @JsonProperty("supportsEpub")
    private boolean supportEpub = false;

    @DatabaseField
    @JsonProperty("supportsGreelane")
    private boolean supportGreelane = false;

    /**
     * Overwrites whatever the supportsPdf, supportsEpub and supportsGreelane keys or the setters
     * put in the flags, so it must run after contentFormats has been filled from JSON.
     */
    public void setupFormat() {
        this.supportPdf  = contentFormats.isSupportPDF();
        this.supportEpub = contentFormats.isSupportEpub();
        this.supportGreelane = contentFormats.isSupportGreelane();
    }

    public void setSupportPdf(boolean supportPdf) {
        this.supportPdf = supportPdf;
    }

    public void setSupportEpub(boolean supportEpub) {
        this.supportEpub = supportEpub;
    }

    public void setSupportGreelane(boolean supportGreelane) {
        this.supportGreelane = supportGreelane;
    }

    @DatabaseField
    @JsonProperty(KEY_TITLE)
    private String title;

    @DatabaseField
    @JsonProperty(KEY_KIND)
    private int kind;

    @DatabaseField
    @JsonProperty(KEY_AUTHOR)
    private String author;

    @DatabaseField
    @JsonProperty(KEY_IS_RTL)
    private boolean isRtl;

    @DatabaseField
    @JsonProperty(KEY_SMALLTITLE)
    private String smallTitle;

    @DatabaseField
    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    @DatabaseField
    @JsonProperty(KEY_MAGAZINECODE)
    private String magazineCode;

    @DatabaseField
    @JsonProperty(KEY_MAGAZINENAME)
    private String magazineName;

    @DatabaseField
    @JsonProperty(KEY_PERMISSIONLEVEL)
    private int permissionLevel;

    /**
     * The code is the table's id column, so two items with the same code share one row, and
     * changing the code (as toFormatAudioBook does) changes which row the object maps to.
     */
    @DatabaseField(id=true)
    @JsonProperty(KEY_CODE)
    private String code;

    @DatabaseField
    @JsonProperty(KEY_MATURE_CONTENT)
    private boolean isMatureContent;

    /**
     * The three dates arrive as text; the Date fields below hold their parsed forms so parsing
     * happens once.
     */
    @DatabaseField
    @JsonProperty("issueDate")
    private String _txtIssueDate;

    @DatabaseField
    @JsonProperty("addedDate")
    private String _txtAddDate;

    @DatabaseField
    @JsonProperty("lastOpen")
    private String _txtLastOpen;

    @DatabaseField
    @JsonProperty("audioId")
    private int audioId;

    /**
     * Once set, getIssueDate returns this value without reading _txtIssueDate again, so later
     * changes to the text are not reflected.
     */
    @DatabaseField
    private Date _dateIssueDate;
    @DatabaseField
    private Date _dateAddDate, _dateLastOpen;
    /**
     * Neither field has a DatabaseField, so the sample flag and the cached MagazineIssueInfo are
     * lost when the item is reloaded from the table.
     */
    private boolean mIsSample;
    private MagazineIssueInfo _magazineIssueInfo;

    /**
     * Used only for the lastOpen text, laid out as day/month/year with a 12-hour hour field; issue
     * and add dates use the ISO-8601 parser below.
     */
    private final SimpleDateFormat _format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
    private final ISO8601DateFormat isoFormat = new ISO8601DateFormat();

    public LibraryIssueInfo() { }

    /**
     * Copies five fields only; kind stays 0, so getContentType reports MAGAZINE and getName
     * returns smallTitle for items built this way.
     */
    public LibraryIssueInfo(IssueSummary issueSummary) {
        this.code = issueSummary.getCode();
        this.smallTitle = issueSummary.getSmallTitle();
        this.coverImageUrl = issueSummary.getCoverImageUrl();
        this._txtIssueDate = issueSummary.getIssueDate();
        this.magazineCode = issueSummary.getMagazineCode();
    }

    /**
     * Each key is read on its own; a missing or wrong-typed value leaves only that field at its
     * default. Dates, audio id, narrator and formats are never read here.
     */
    public LibraryIssueInfo(JSONObject jObject) {
        try {
            this.code = jObject.optString(KEY_CODE, null);
            this.title = jObject.optString(KEY_TITLE, null);
            this.smallTitle = jObject.optString(KEY_SMALLTITLE, null);
            this.kind = jObject.optInt(KEY_KIND, 0);
            this.magazineCode = jObject.optString(KEY_MAGAZINECODE, null);
            this.magazineName =jObject.optString(KEY_MAGAZINENAME, null);
            this.permissionLevel = jObject.optInt(KEY_PERMISSIONLEVEL, 0);
            this.coverImageUrl =jObject.optString(KEY_COVERIMAGEURI, null);
            this.isMatureContent = jObject.optBoolean(KEY_MATURE_CONTENT, false);
            this.isRtl = jObject.optBoolean(KEY_IS_RTL, false);
            this.author = jObject.optString(KEY_AUTHOR, null);

        } catch (Exception e) { }
    }

    /**
     * Writes the same eleven keys the JSONObject constructor reads. The cover is written under
     * coverImageUri, not the coverImageUrl name on the field. A failure partway returns only the
     * keys written so far.
     */
    public JSONObject parseToJSONObject() {
        // org.json's put removes the key when the value is null, so null string fields are simply
        // left out of the result.
        JSONObject jParseObject = new JSONObject();
        try {
            jParseObject.put(KEY_CODE, this.code);
            jParseObject.put(KEY_TITLE,this.title);
            jParseObject.put(KEY_SMALLTITLE,this.smallTitle);
            jParseObject.put(KEY_KIND,this.kind);
            jParseObject.put(KEY_MAGAZINECODE,this.magazineCode);
            jParseObject.put(KEY_MAGAZINENAME,this.magazineName);
            jParseObject.put(KEY_PERMISSIONLEVEL,this.permissionLevel);
            jParseObject.put(KEY_COVERIMAGEURI,this.coverImageUrl);
            jParseObject.put(KEY_MATURE_CONTENT,this.isMatureContent);
            jParseObject.put(KEY_IS_RTL,this.isRtl);
            jParseObject.put(KEY_AUTHOR,this.author);
        } catch (Exception e) { }
        return jParseObject;
    }

    public boolean isRtl() {
        return isRtl;
    }
    public void setIsRtl(boolean rtl) {
        this.isRtl = rtl;
    }
    @Override
    public String getAuthor() {
        return this.author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public boolean isMatureContent() {
        return this.isMatureContent;
    }
    public void setMatureContent(boolean matureContent) {
        this.isMatureContent = matureContent;
    }
    @Override
    public int getKind() {
        return this.kind;
    }
    public void setKind(int kind) {
        this.kind = kind;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    @Override
    public String getTitle() {
        return this.title;
    }


    public int getAudioId() {
        return audioId;
    }

    @Override
    public boolean isDisney(){
        return false;
    }

    /**
     * Returns kind itself, so getMagazineCode and the type checks elsewhere read the same number
     * as getKind.
     */
    @Override
    public int getMagazineIssueType() {
        return this.kind;
    }

    @Override
    public boolean isSample() {
        return this.mIsSample;
    }

    public void setIsSample(boolean mIsSample) {
        this.mIsSample = mIsSample;
    }

    @Override
    public String getCoverUrl() {
        return this.coverImageUrl;
    }

    /**
     * Reflects the stored flag, which comes from the supportsEpub key, setSupportEpub or
     * setupFormat, whichever ran last.
     */
    @Override
    public boolean isEpubFormat() {
        return this.supportEpub;
    }

    public boolean isPDFFormat() {
        return this.supportPdf;
    }

    public boolean isGreelaneFormat() {
        return this.supportGreelane;
    }

    /**
     * Right-to-left reading is reported through the same isRtl flag.
     */
    @Override
    public boolean isInvert() {
        return this.isRtl;
    }

    @Override
    public JSONObject parseToJson() {
        return parseToJSONObject();
    }

    /**
     * Parses the raw text on every call through PlaybackListener.parseDate and does not touch the
     * cached _dateIssueDate used by getIssueDate.
     */
    @Override
    public Date getIssuePublishDate() {
        return PlaybackListener.parseDate(this._txtIssueDate);
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        return PlaybackListener.parseDate(this._txtAddDate);
    }

    /**
     * A null argument is stored as an empty string, so after this setter getCoverUrl returns ""
     * rather than null; the constructors can still leave it null.
     */
    public void setCoverImageURL(String coverImageURL) {
        this.coverImageUrl = coverImageURL == null ? "" :coverImageURL;
    }

    public String smallTitle() {
        return this.smallTitle;
    }
    public void setSmallTitle(String smallTitle) {
        this.smallTitle = smallTitle;
    }
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    /**
     * For kind 1 (BOOK in getContentType) the author is returned instead of magazineCode, so
     * ListLibraryIssue.makeGroupMagazine groups books by author and skips books whose author is
     * null.
     */
    @Override
    public String getMagazineCode() {
        if(this.getMagazineIssueType() == 1){
            return this.author;
        }
        return this.magazineCode;
    }

    /**
     * Kind 1 shows the title alone; every other kind joins title and smallTitle, e.g. "Weekly" and
     * "Issue 12" give "Weekly | Issue 12", and a null smallTitle gives "Weekly | null".
     */
    @Override
    public String getDisplayTitleReader() {
        if(this.getKind() == 1) {
            return this.title;
        } else {
            return this.title + " | " + this.smallTitle;
        }
    }

    public void setMagazineCode(String magazineCode) {
        this.magazineCode = magazineCode;
    }
    /**
     * Books are named by title, all other kinds by smallTitle.
     */
    @Override
    public String getName() {
        if(this.getKind() == 1) {
            return this.title;
        } else {
            return this.smallTitle;
        }
    }

    @Override
    public String getMagazineName() {
        return magazineName;
    }

    @Override
    public String getIssueCode() {
        return this.code;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }
    public String getIssueDateText() {
        return _txtIssueDate;
    }
    public String getAddDateText() {
        return _txtAddDate;
    }

    /**
     * Re-parses the text on every call while it is non-null, replacing any value given to
     * setLastOpen; a parse failure keeps the previous Date, and with no text the value from
     * setLastOpen, or null, is returned.
     */
    public Date getLastOpen() {
        if (_txtLastOpen != null) {
            try {
                _dateLastOpen = _format.parse(_txtLastOpen);
            }  catch (ParseException e) {
                e.printStackTrace();
            }
            return _dateLastOpen;
        }
        return _dateLastOpen;
    }

    public void setLastOpen(Date date){
        _dateLastOpen = date;
    }

    public void setTextLastOpen(String date){
        this._txtLastOpen = date;
    }

    public String getTextLastOpen(){
        return _txtLastOpen;
    }

    /**
     * Missing text or a failed parse falls back to the current time, and that time is cached, so
     * every later call returns the same instant instead of trying again.
     */
    public Date getIssueDate() {
        if (_dateIssueDate == null) {
            if (_txtIssueDate != null) {
               try {
                   _dateIssueDate = isoFormat.parse(_txtIssueDate);
               } catch (Exception ase) {
                   ase.printStackTrace();
                   _dateIssueDate = new Date();
               }

            }else {
                _dateIssueDate = new Date();
            }
        }
        return _dateIssueDate;
    }
    public String getIssueDateWithoutParseISO() {
        return _txtIssueDate;
    }
    /**
     * Same lazy caching as getIssueDate, but only a ParseException falls back to the current time;
     * other exceptions leave the method.
     */
    public Date getAddDate() {
        if (_dateAddDate == null) {
            if (_txtAddDate != null) {
                try {
                    _dateAddDate = isoFormat.parse(_txtAddDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    _dateAddDate = new Date();
                }
            }else {
                _dateAddDate = new Date();
            }
        }
        return _dateAddDate;
    }
    public int getPermisionLevel() {
        return permissionLevel;
    }


    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * Built once from the current fields and then reused, so later changes to code, names or cover
     * are not carried into the returned object.
     */
    public MagazineIssueInfo getMagazineIssueInfo() {
        if (_magazineIssueInfo == null){
            _magazineIssueInfo = new MagazineIssueInfo(this.code);
            _magazineIssueInfo.setMagazineName(this.magazineName);
            _magazineIssueInfo.setHeadCode(this.magazineCode);
            _magazineIssueInfo.setIssueName(this.smallTitle);
            _magazineIssueInfo.setCoverUrl(this.coverImageUrl);
        }
        return _magazineIssueInfo;
    }

    public DownloadQueueStatus getDownloadQueueStatus(){
        if (this.downloadQueueStatus == DownloadQueueStatus.Queue.getValue())
            return DownloadQueueStatus.Queue;
        else if (this.downloadQueueStatus == DownloadQueueStatus.Pause.getValue())
            return DownloadQueueStatus.Pause;
        else
            return DownloadQueueStatus.None;
    }
    public void setDownloadQueueStatus(DownloadQueueStatus downloadQueueStatus) {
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

    /**
     * Turns the item into an audio entry: the code becomes the decimal audioId (42 gives "42", an
     * unset id gives "0") and kind becomes AUDIO's int value.
     */
    public void toFormatAudioBook(){
        try{
            this.setCode(""+this.audioId);
            this.setKind(ContentType.AUDIO.getIntValue());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always tags the result as "Audio" and passes the issue date as raw text; the display title
     * is the title alone, whatever the kind.
     */
    public UserLibraryInfo toUserLibraryInfo(){
        UserLibraryInfo userLibraryInfo = new UserLibraryInfo();
        userLibraryInfo.setIssueCode(this.getCode());
        userLibraryInfo.setAuthor(this.getAuthor());
        userLibraryInfo.setNarrator(this.getNarrator());
        userLibraryInfo.setDisplayTitleReader(this.getTitle());
        userLibraryInfo.setCoverUrl(this.getCoverUrl());
        userLibraryInfo.setIssueDate(this.getIssueDateWithoutParseISO());
        userLibraryInfo.setItemType("Audio");
        userLibraryInfo.setCurrentContentSize(this.getCurrentContentPercent());
        userLibraryInfo.setPermissionLevel(this.permissionLevel);
        return userLibraryInfo;
    }

    /**
     * Reverses toFormatAudioBook by reading the code back as a number, e.g. "42" gives 42; a
     * non-numeric or null code leaves audioId at 0.
     */
    public CrossSaleItem toMagazineInfo() {
        int audioId = 0;
        try{
            audioId = Integer.parseInt(getCode());
        }catch (Exception ex){ }

        CrossSaleItem magazine = new CrossSaleItem();
        magazine.setAudioId(audioId);
        magazine.setTitle(getTitle());
        magazine.setSubtitleValue(getAuthor());
        magazine.setImageUrl(getCoverUrl());
        magazine.setBadge(getNarrator());
        return magazine;
    }

    /**
     * Kinds 0 to 3 map to magazine, book, newspaper and audio; any other value, e.g. 7, falls back
     * to MAGAZINE.
     */
    @Override
    public ContentType getContentType() {
        if(this.kind == 0) {
            return ContentType.MAGAZINE;
        }else if(this.kind == 1) {
            return ContentType.BOOK;
        }else if(this.kind == 2) {
            return ContentType.NEWSPAPER;
        }else if(this.kind == 3) {
            return ContentType.AUDIO;
        }
        return ContentType.MAGAZINE;
    }

    public String getNarrator() {
        return narrator;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

}
