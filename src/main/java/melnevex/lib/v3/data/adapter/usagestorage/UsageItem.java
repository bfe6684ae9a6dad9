/*
 * Wraps either a library issue or a magazine issue as a storage-usage row and answers the row
 * interface from whichever is present. The magazine constructor copies name, cover path and
 * magazine type up front. The library constructor stores only the info and leaves text, size and
 * download to the setters. No date, audio data or format is tracked, and all rows compare as
 * equal.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.FileFormat;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItem implements UsageItemTarget{
	private String _txtSize = "";
	private long mDatasize = 0;
	private String download = "";
	private String pathPic = "";
	private String mTxt = "";
	private int mItemType = TYPE_USAGE_BOOK_ITEM;
	/**
	 * Default of 1, replaced by the magazine's type in the magazine constructor.
	 */
	private int mBookType = 1;
	private List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();
	private LibraryIssueInfo _libInfo;
	private MagazineIssueInfo mIssueInfo;
	private File sourceFile;

	public UsageItem() {
	}

	public UsageItem(MagazineIssueInfo issueInfo) {
		this.mIssueInfo = issueInfo;
		this.mTxt = issueInfo.getMagazineName();
		// mIssueInfo must already be set here, so that getPathPic reads the cover from it instead
		// of returning the empty default.
		pathPic = getPathPic();
		this.mBookType = issueInfo.getMagazineType();
	}

	public UsageItem(LibraryIssueInfo info) {
		this._libInfo = info;
	}


	public void setItemType(int itemType) {
		this.mItemType = itemType;
	}


	@Override
	public int getItemType() {
		return this.mItemType;
	}

	@Override
	public int getMagazineIssueType() {
		return this.mBookType;
	}

	public void setBookType(int bookType) {
		this.mBookType = bookType;
	}

	public LibraryIssueInfo getLibraryIssueInfo() {
		return this._libInfo;
	}


	public boolean isLibraryItem() {
		return this._libInfo != null;
	}

	public MagazineIssueInfo getIssueInfo() {
		return this.mIssueInfo;
	}

	public void setIssueInfo(MagazineIssueInfo info) {
		this.mIssueInfo = info;
	}

	@Override
	public String getSizeText() {
		return _txtSize;
	}

	@Override
	public String toString() {
		return "UsageItem [_txtSize=" + _txtSize + ", download=" + download
				+ ", pathPic=" + pathPic + ", mTxt=" + mTxt + ", _libInfo="
				+ _libInfo + ", mIssueInfo=" + mIssueInfo + ", sourceFile="
				+ sourceFile + "]";
	}

	public void setSizeText(String _date) {
		this._txtSize = _date;
	}

	public void setText(String text) {
		this.mTxt = text;
	}

	@Override
	public String getText() {
		return mTxt;
	}

	@Override
	public String getDownload() {
		return download;
	}

	public void setDownload(String d) {
		this.download = d;
	}

	@Override
	public String getPathPic() {
		if (_libInfo != null) {
			if (_libInfo.getMagazineIssueInfo().getCoverUrl() != null) {
				return _libInfo.getMagazineIssueInfo().getCoverUrl();
			}
		} else if (mIssueInfo != null) {
			if (mIssueInfo.getCoverUrl() != null) {
				return mIssueInfo.getCoverUrl();
			} else {
				pathPic = "enfile://" + mIssueInfo.getCoverPath();
			}
		}
		return pathPic;
	}

	public void setPathPic(String pathPic) {
		this.pathPic = pathPic;
	}

	@Override
	public String getPinKeyCode() {
		// Library items key on the issue code, while getCode returns the library code, so the two
		// can differ for one item. Without library info, mIssueInfo must be non-null.
		if (_libInfo != null) {
			return "key_user_storage_prefix_pin" + _libInfo.getIssueCode();
		} else {
			return "key_user_storage_prefix_pin" + mIssueInfo.getMagazineIssueCode();
		}
	}

	@Override
	public String getCode() {
		if (_libInfo != null) {
			return _libInfo.getCode();
		} else {
			return mIssueInfo.getMagazineIssueCode();
		}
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
	public ObAudioUserData getAudioUserData() {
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

	/**
	 * Every pair compares as equal, so sorting keeps the input order.
	 */
	@Override
	public int compareTo(UsageItemTarget another) {
		return 0;
	}
}
