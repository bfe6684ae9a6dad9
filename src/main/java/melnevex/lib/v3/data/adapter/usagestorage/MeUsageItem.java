/*
 * Presents an issue as a storage-usage list row, backed by library issue info, magazine issue
 * info, or neither. Text, cover and pin key are read from the library info first, then from the
 * magazine info. Only after both does the row fall back to values set through the setters or to
 * fixed defaults. The caller supplies size, download text and modification date through setters,
 * and rows sort by that date.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.FileFormat;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class MeUsageItem implements UsageItemTarget {
    private String mTxtSize = "";
    private long mDatasize = 0;
    private String mDownload = "";
    private String mPathPic = "";
    private String mTxt = "";
    /**
     * Starts at 0, where UsageItem starts its book type at 1; getMagazineIssueType returns this
     * value.
     */
    private int mBookType = 0;
    private int mItemType = TYPE_USAGE_BOOK_ITEM;
    private Date mModifiedDate;
    private LibraryIssueInfo mLibraryIssueInfo;
    private MagazineIssueInfo mMagazineIssueInfo;
    /**
     * Returned as the child list, which stays empty because no setter replaces it.
     */
    private List<UsageItemTarget> emptyArrayList = new ArrayList<>();

    public MeUsageItem() {
    }

    public MeUsageItem(LibraryIssueInfo libraryIssueInfo, MagazineIssueInfo magazineIssueInfo) {
        mLibraryIssueInfo = libraryIssueInfo;
        mMagazineIssueInfo = magazineIssueInfo;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.mModifiedDate = modifiedDate;
    }

    public int getBookType() {
        return mBookType;
    }

    public void setBookType(int mBookType) {
        this.mBookType = mBookType;
    }

    public void setTxtSize(String txtSize) {
        mTxtSize = txtSize;
    }

    public void setDatasizeMB(long datasizeMB) {
        mDatasize = datasizeMB;
    }

    public void setDownload(String download) {
        mDownload = download;
    }

    public void setLibraryIssueInfo(LibraryIssueInfo mLibraryIssueInfo) {
        this.mLibraryIssueInfo = mLibraryIssueInfo;
    }

    public void setText(String text) {
        this.mTxt = text;
    }

    public void setPathPic(String pathPic) {
        this.mPathPic = pathPic;
    }

    public void setItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    @Override
    public int getItemType() {
        return this.mItemType;
    }

    @Override
    public int getMagazineIssueType() {
        return this.mBookType;
    }

    public LibraryIssueInfo getLibraryIssueInfo() {
        return this.mLibraryIssueInfo;
    }

    public MagazineIssueInfo getIssueInfo() {
        return this.mMagazineIssueInfo;
    }

    public boolean isLibraryItem() {
        return this.mLibraryIssueInfo != null;
    }

    @Override
    public String getText() {
        // The name found is written back into mTxt, so a value from setText only survives when
        // neither info has a name.
        if (this.mLibraryIssueInfo != null && this.mLibraryIssueInfo.getMagazineName() != null) {
            this.mTxt = this.mLibraryIssueInfo.getMagazineName();
        } else if (this.mMagazineIssueInfo != null && this.mMagazineIssueInfo.getMagazineName() != null) {
            this.mTxt = this.mMagazineIssueInfo.getMagazineName();
        }
        return this.mTxt;
    }

    @Override
    public String getDownload() {
        return this.mDownload;
    }

    /**
     * A library item returns its cover URL when present and never falls through to the magazine
     * info. Without library info, the magazine cover URL is returned, or an empty string when
     * there is none.
     */
    @Override
    public String getPathPic() {
        if (this.mLibraryIssueInfo != null) {
            if (mLibraryIssueInfo.getCoverImageUrl() != null) {
                return mLibraryIssueInfo.getCoverImageUrl();
            } else {
                this.mPathPic = "enfile://" + mLibraryIssueInfo.getCoverImageUrl();
                return this.mPathPic;
            }
        } else if (this.mMagazineIssueInfo != null) {
            if (this.mMagazineIssueInfo.getCoverUrl() != null) {
                return this.mMagazineIssueInfo.getCoverUrl();
            }
        }
        return "";
    }

    @Override
    public String getSizeText() {
        return this.mTxtSize;
    }

    /**
     * Appends the first non-null of library code, library issue code and magazine issue code to
     * the prefix. For example, library code "A12" gives "key_user_storage_prefix_pinA12", and with
     * no code at all the bare prefix is returned.
     */
    @Override
    public String getPinKeyCode() {
        if (this.mLibraryIssueInfo != null && this.mLibraryIssueInfo.getCode() != null) {
            return "key_user_storage_prefix_pin" + this.mLibraryIssueInfo.getCode();
        } else if (this.mLibraryIssueInfo != null && this.mLibraryIssueInfo.getIssueCode() != null){
            return "key_user_storage_prefix_pin" + this.mLibraryIssueInfo.getIssueCode();
        } else if (this.mMagazineIssueInfo != null && this.mMagazineIssueInfo.getIssueCode() != null) {
            return "key_user_storage_prefix_pin" + this.mMagazineIssueInfo.getIssueCode();
        }
        return "key_user_storage_prefix_pin";
    }

    @Override
    public String getCode() {
        // Without library info this reads the magazine issue code, so an item built with both
        // infos null throws NullPointerException here.
        return this.mLibraryIssueInfo != null ? this.mLibraryIssueInfo.getCode() : this.mMagazineIssueInfo.getMagazineIssueCode();
    }

    @Override
    public List<UsageItemTarget> getListChild() {
        return emptyArrayList;
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        return null;
    }

    @Override
    public long getDataSizeMB() {
        return mDatasize;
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
    public Date getDateTime() {
        return this.mModifiedDate;
    }

    /**
     * Orders ascending by modification date; a null date on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(UsageItemTarget another) {
        return getDateTime().compareTo(another.getDateTime());
    }
}
