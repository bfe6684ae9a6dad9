/*
 * Adapts one audiobook chapter to the storage-usage row interface, with title, pin key and code
 * taken from the wrapped chapter data. It has no picture, download text, date, library info or
 * issue info. Its size values come from setters. All chapter rows compare as equal, so sorting
 * keeps their input order.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.FileFormat;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItemAudioChapterInfoAdapter implements UsageItemTarget {
    private String txtSize = "txtSize";
    private String mTxt = "";
    private ObAudioChapterData chapterDataInfo;
    private long mDatasize = 0;
    List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();


    public UsageItemAudioChapterInfoAdapter(ObAudioChapterData obAudioInfoDataChapter) {
        this.chapterDataInfo = obAudioInfoDataChapter;
    }

    public ObAudioChapterData getAudioChapterData() {
        return this.chapterDataInfo;
    }


    @Override
    public int getItemType() {
        // This constant has the same value, 0, as TYPE_SETTING_SECTION.
        return TYPE_USAGE_AUDIO_CHAPTER;
    }

    @Override
    public int getMagazineIssueType() {
        return 3;
    }

    @Override
    public String getText() {
        // A non-empty title is used as is. A null title gives "Chapter" plus the chapter number
        // with no space, so chapter 4 gives "Chapter4". An empty title leaves mTxt as it was,
        // either "" or the value from setText.
        if (chapterDataInfo.getTitle() != null) {
            if (!chapterDataInfo.getTitle().isEmpty()) {
                this.mTxt = chapterDataInfo.getTitle();
            }
        } else {
            this.mTxt = "Chapter" + this.chapterDataInfo.getChapter();
        }
        return this.mTxt;
    }

    public void setText(String _txt) {
        this.mTxt = _txt;
    }

    @Override
    public String getDownload() {
        return "";
    }

    @Override
    public String getPathPic() {
        return "";
    }

    public void setSizeText(String str) {
        this.txtSize = str;
    }

    @Override
    public String getSizeText() {
        return this.txtSize;
    }

    @Override
    public String getPinKeyCode() {
        // Pin key and code both come from the chapter's id; for example, id 57 gives code "57" and
        // pin key "key_user_storage_prefix_pin57".
        return "key_user_storage_prefix_pin" + this.chapterDataInfo.getId();
    }

    @Override
    public String getCode() {
        return String.valueOf(this.chapterDataInfo.getId());
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        return null;
    }

    @Override
    public LibraryIssueInfo getLibraryIssueInfo() {
        return null;
    }

    @Override
    public boolean isLibraryItem() {
        return false;
    }

    @Override
    public MagazineIssueInfo getIssueInfo() {
        return null;
    }

    @Override
    public List<UsageItemTarget> getListChild() {
        return this.emptyArrayList;
    }

    public void setDatasizeMB(long mb) {
        this.mDatasize = mb;
    }

    @Override
    public long getDataSizeMB() {
        return mDatasize;
    }

    @Override
    public Date getDateTime() {
        return null;
    }

    @Override
    public FileFormat getFormat() {
        return null;
    }

    @Override
    public boolean isDisney() {
        return false;
    }

    @Override
    public int compareTo(UsageItemTarget another) {
        return 0;
    }
}
