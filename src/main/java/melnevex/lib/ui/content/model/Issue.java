package melnevex.lib.ui.content.model;

import java.util.Date;

import melnevex.lib.data.type.ContentType;

/**
 * A magazine, book or audio issue as the reader, the shelf, the download queue and the trackers
 * see it; the store, library and reader issue models implement it.
 */
public interface Issue {

    String getIssueCode();

    String getMagazineCode();

    String getMagazineName();

    String getName();

    String getTitle();

    String getAuthor();

    String getCoverUrl();

    String getDisplayTitleReader();

    ContentType getContentType();

    int getKind();

    int getMagazineIssueType();

    Date getIssuePublishDate();

    Date getIssueAddedToLibraryDate();

    boolean isSample();

    boolean isDisney();

    boolean isEpubFormat();

    boolean isInvert();

    boolean isDownloadedCover();

    boolean isDownloadedContent();

    /** How much of the cover is downloaded, 0 to 100. */
    int getCurrentCoverPercent();

    /** How much of the issue's content is downloaded, 0 to 100. */
    int getCurrentContentPercent();

    /** The issue as JSON, in whatever JSON form the implementing class writes. */
    Object parseToJson();
}
