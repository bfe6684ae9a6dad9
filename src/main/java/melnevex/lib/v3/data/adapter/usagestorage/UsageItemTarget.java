/*
 * Defines the common row contract for the storage-usage list: display text, cover, size, pin key,
 * code, backing data, children and date. Item-type constants mark the row kinds.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.Date;
import java.util.List;

import melnevex.lib.content.FileFormat;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public interface UsageItemTarget extends Comparable<UsageItemTarget> {
    /**
     * TYPE_SETTING_SECTION and TYPE_USAGE_AUDIO_CHAPTER share the value 0.
     */
    int TYPE_SETTING_SECTION = 0;
    int TYPE_USAGE_AUDIO_CHAPTER = 0;
    int TYPE_USAGE_BOOK_ITEM = 1;
    int TYPE_USAGE_AUDIO_BOOK_ITEM = 2;
    int TYPE_USAGE_ITEM_SEPARATOR = 3;

    public int getItemType();

    public int getMagazineIssueType();

    public String getText();

    public String getDownload();

    public String getPathPic();

    public String getSizeText();

    public String getPinKeyCode();

    public String getCode();

    public LibraryIssueInfo getLibraryIssueInfo();

    public boolean isLibraryItem();

    public MagazineIssueInfo getIssueInfo();

    public List<UsageItemTarget> getListChild();

    public ObAudioUserData getAudioUserData();

    public long getDataSizeMB();

    /**
     * Implementations differ here: some order by getDateTime, others report every pair as equal.
     */
    public int compareTo(UsageItemTarget another);

    public Date getDateTime();

    public FileFormat getFormat();

    public boolean isDisney();
}
