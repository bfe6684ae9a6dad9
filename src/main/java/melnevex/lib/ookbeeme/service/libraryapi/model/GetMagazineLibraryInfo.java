/*
 * One library item as returned by the server, filled by Jackson from the named JSON keys straight
 * into private fields. Keys the server adds beyond these are ignored. Missing string keys leave
 * null, while missing int and boolean keys leave 0 and false. Only hash and id have setters, so
 * the other values stay as deserialized. Book series, author, narrator, duration and read
 * direction share this one type with the magazine fields, so any may be absent for a given item.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMagazineLibraryInfo {

    @JsonProperty("hash")
    private String hash;

    @JsonProperty("headCode")
    private String headCode;

    @JsonProperty("itemType")
    private String itemType;

    @JsonProperty("code")
    private String code;

    @JsonProperty("name")
    private String name;

    @JsonProperty("coverUrl")
    private String coverUrl;

    /**
     * Primitive int, so an item without a revision reads as 0 and cannot be told apart from
     * revision 0.
     */
    @JsonProperty("contentRevision")
    private int contentRevision;

    /**
     * The JSON key "isRemove" is bound explicitly; the getter isRemove() exposes it.
     */
    @JsonProperty("isRemove")
    private boolean isRemove;

    @JsonProperty("issueDate")
    private String issueDate;

    @JsonProperty("defaultFormat")
    private String defaultFormat;

    @JsonProperty("purchaseDate")
    private String purchaseDate;

    /**
     * Numeric id from the server, separate from the string code; setId lets callers replace it
     * after parsing.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("displayName")
    private String displayName;

    @JsonProperty("bookSeriesName")
    private String bookSeriesName;

    @JsonProperty("bookSeriesCode")
    private String bookSeriesCode;

    /**
     * Position within the series named by bookSeriesCode; 0 when the key is missing.
     */
    @JsonProperty("bookSeriesOrder")
    private int bookSeriesOrder;

    @JsonProperty("author")
    private String author;

    @JsonProperty("isMatureContent")
    private boolean isMatureContent;

    /**
     * Primitive int, so a missing duration reads as 0.
     */
    @JsonProperty("duration")
    private int duration;

    @JsonProperty("narrator")
    private String narrator;

    /**
     * Kept as the raw int from the server; no mapping to an enum happens here.
     */
    @JsonProperty("readDirection")
    private int readDirection;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHeadCode() {
        return headCode;
    }

    public String getItemType() {
        return itemType;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getContentRevision() {
        return contentRevision;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getDefaultFormat() {
        return defaultFormat;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBookSeriesName() {
        return bookSeriesName;
    }

    public String getBookSeriesCode() {
        return bookSeriesCode;
    }

    public int getBookSeriesOrder() {
        return bookSeriesOrder;
    }

    public String getAuthor() {
        return author;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public String getNarrator() {
        return narrator;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

}
