/*
 * Exposes a stored user library record as a storage-usage row, taking name, cover, codes and
 * magazine type from the record. It does not return library issue info. Instead, getIssueInfo
 * builds a fresh magazine issue info from the record on each call, so changes to the returned
 * object are not kept. Size and download text come from setters and start as null.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.FileFormat;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class UsageItemUserLibraryInfo implements UsageItemTarget {
    private String txtSize;
    private String download;
    private UserLibraryInfo libraryInfo;
    private List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();
    private long mDatasize = 0;

    public UsageItemUserLibraryInfo(UserLibraryInfo item) {
        this.libraryInfo = item;
    }

    @Override
    public int getItemType() {
        // Only an exact, case-sensitive "Audio" gives the audiobook row type. Anything else, such
        // as "audio" or "Book", gives the book row type. A null item type throws
        // NullPointerException.
        return this.libraryInfo.getItemType().equals("Audio") ? UsageItemTarget.TYPE_USAGE_AUDIO_BOOK_ITEM : UsageItemTarget.TYPE_USAGE_BOOK_ITEM;
    }

    @Override
    public int getMagazineIssueType() {
        return this.libraryInfo.getMagazineIssueType();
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
        // The new object carries only issue code, head code and magazine type. When isEpubFormat
        // is true it also gets the supported-format entry "3".
        MagazineIssueInfo info = new MagazineIssueInfo();
        info.setMagazineIssueCode(this.libraryInfo.getIssueCode());
        if (this.libraryInfo.isEpubFormat()) {
            info.getListSupportFormat().add("3");
        }
        info.setHeadCode(this.libraryInfo.getMagazineCode());
        info.setMagazineType(this.libraryInfo.getMagazineIssueType());
        return info;
    }

    @Override
    public String getText() {
        return this.libraryInfo.getMagazineName();
    }

    @Override
    public String getDownload() {
        return this.download;
    }

    public void setDownload(String str) {
        this.download = str;
    }

    @Override
    public String getPathPic() {
        return this.libraryInfo.getCoverUrl();
    }

    @Override
    public String getSizeText() {
        return txtSize;
    }

    public void setSizeText(String str) {
        this.txtSize = str;
    }

    @Override
    public String getPinKeyCode() {
        return "key_user_storage_prefix_pin" + this.libraryInfo.getIssueCode();
    }

    @Override
    public String getCode() {
        return this.libraryInfo.getIssueCode();
    }

    @Override
    public List<UsageItemTarget> getListChild() {
        return this.emptyArrayList;
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        return null;
    }

    public void setDatasizeMB(long mb) {
        this.mDatasize = mb;
    }

    @Override
    public long getDataSizeMB() {
        return this.mDatasize;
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
        // Every pair compares as equal, so sorting keeps the input order.
        return 0;
    }
}
