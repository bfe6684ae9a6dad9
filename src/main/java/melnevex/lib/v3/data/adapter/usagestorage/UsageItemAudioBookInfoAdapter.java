/*
 * Adapts a user's audiobook record to the storage-usage row interface, reading title, cover image
 * and ids from the wrapped record. Size text, size in megabytes, modification date and a list of
 * child rows come in through setters. Rows sort by the modification date. The wrapped record must
 * be non-null, because text, picture, pin key and code all read from it.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.FileFormat;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItemAudioBookInfoAdapter implements UsageItemTarget {
    private String txtSize = "";
    private String download = "";
    private String pathPic = "";
    private String mTxt = "";
    private int mType = UsageItemTarget.TYPE_USAGE_AUDIO_BOOK_ITEM;
    private ObAudioUserData audioUserData;
    private long mDatasize = 0;
    List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();
    private Date mModifiedDate;

    public UsageItemAudioBookInfoAdapter(ObAudioUserData obAudioUserData) {
        this.audioUserData = obAudioUserData;
    }


    @Override
    public int getItemType() {
        return this.mType;
    }

    @Override
    public int getMagazineIssueType() {
        // Fixed at 3 for every audiobook row, the same value the chapter adapter returns.
        return 3;
    }

    @Override
    public String getText() {
        return this.audioUserData.getTitle();
    }

    @Override
    public String getDownload() {
        return this.download;
    }

    @Override
    public String getPathPic() {
        return this.audioUserData.getImageUrl();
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
        // Built from the record's id, while getCode uses the audiobook id, so pin key and code
        // come from different fields.
        return "key_user_storage_prefix_pin" + this.audioUserData.getId();
    }

    @Override
    public String getCode() {
        return String.valueOf(this.audioUserData.getAudiobookId());
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        return this.audioUserData;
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

    /**
     * Replaces the child list wholesale; getListChild then returns the list passed in here.
     */
    public void setListChild(List<UsageItemTarget> items) {
        this.emptyArrayList = items;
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

    public void setModifiedDate(Date _modified) {
        this.mModifiedDate = _modified;
    }

    @Override
    public Date getDateTime() {
        // Logs title and date on every call, including each comparison during a sort.
        Log.d("dev_user", this.audioUserData.getTitle() + " // " + mModifiedDate);
        return this.mModifiedDate;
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
        // Orders ascending by modification date; a null date on either row throws
        // NullPointerException.
        return getDateTime().compareTo(another.getDateTime());
    }
}
