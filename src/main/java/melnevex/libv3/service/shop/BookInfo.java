/*
 * Holds one shop catalogue entry that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and serves it through the reader-side Issue, IssueInfo and
 * MagazineIssueInfoReaderCore contracts. Some string getters turn a missing value into an empty
 * string, while others return the raw field, which may be null. The price helpers filter the
 * Prices list by method name and test flag. Several of them write into reused output lists and
 * cached view-price fields, so each call overwrites what an earlier call on the same instance
 * returned. The conversion methods copy a subset of fields into a MagazineIssueInfo, which also
 * produces the JSON form.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.PlaybackListener;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;

public class BookInfo extends MagazineIssueInfoReaderCore implements Serializable, Issue, IssueInfo {

	/**
	 * Keep this constant fixed: changing it makes instances serialized earlier fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -5774850115892091064L;
	
	@SerializedName("Code")
	private String _code;
    @SerializedName("HeadCode")
    private String _headcode;
    @SerializedName("IssueDate")
    private String _issuedate;
    @SerializedName("IssueName")
    private String _issuename;
    /**
     * Read back through getMelnevexSaleDate.
     */
    @SerializedName("MelnevexSaleDate")
    private String _ookbeesaledate;
    @SerializedName("ISBN")
    private String _isbn;
    @SerializedName("Number")
    private String _number;
    @SerializedName("Volume")
    private String _volume;
    @SerializedName("Summary")
    private String _summary;
    @SerializedName("AuthorImage")
    private String _authorimage;
    @SerializedName("AuthorLink")
    private String _authorlink;
    @SerializedName("PublisherImage")
    private String _publisherimage;
    @SerializedName("PublisherLink")
    private String _publisherlink;
    @SerializedName("Hash")
    private String _hash;
    @SerializedName("PageCount")
    private int _pagecount;
    @SerializedName("PrintLength")
    private String _printlength;
    @SerializedName("PrintListPrice")
    private float _printlistprice;
    @SerializedName("PrintListPriceCurrency")
    private String _printlistpricecurrency;
    @SerializedName("Type")
    private String _type;
    @SerializedName("FileSize")
    private double _filesize;
    @SerializedName("InteractiveSize")
    private int _interactivesize;
    @SerializedName("IsPurchased")
    private boolean _ispurchased;
    @SerializedName("IsGetSample")
    private boolean _isgetsample;
    @SerializedName("Available")
    private boolean available;
    @SerializedName("IsMatureContent")
    private boolean isMatureContent;
    @SerializedName("Narrator")
    private String narrator;
    @SerializedName("SampleFileUrl")
    private String sampleFileUrl;
    @SerializedName("IsTKContent")
    private boolean isTKContent;
    @SerializedName("IsFreeContent")
    private boolean isFreeContent;
    @SerializedName("TotalIssues")
    private int totalIssues;
    
    @SerializedName("MagazineName")
    private String _magazinename;
    
    @SerializedName("Category")
    private String _category;
    @SerializedName("Country")
    private String _country;
    @SerializedName("Language")
    private String _language;

    /**
     * These four cache the last match found by the getViewPrice* methods. When no price entry
     * matches, they keep their earlier value, which starts as 0.0 or null.
     */
    private double _viewprice;
    private double _viewpriceFree;
    private String _viewpricetxt;
    private String _viewpriceFreetxt;

    /**
     * Carries no server key annotation and is filled through setMagazineType. It drives
     * getContentType and getMagazineIssueType, and it starts at 0, which maps to MAGAZINE.
     */
    private int _magazineType;
    
    
    @SerializedName("Prices")
    private List<PriceInfo> _prices = new ArrayList<PriceInfo>();
    @SerializedName("SupportedMediaFormats")
    private List<Integer> _supportedmediaformats = new ArrayList<Integer>();
    
    
    @SerializedName("Author")
    private String _author;
    
    @SerializedName("CoverUrl")
    private String _coverurl;

    /**
     * A value of 1 makes isInvert report true; any other value reports false.
     */
    @SerializedName("ReadDirection")
    private int mReadDirection;
    
    @SerializedName("Revision")
    private int _revision;
    
    @SerializedName("Platform")
    private int _platform;
    
    @SerializedName("PricesExpire")
    private String _pricesexpire;
    
    @SerializedName("BookStatus")
    private int _bookstatus;
    
    @SerializedName("ParentCode")
    private String _parentcode;
    
    @SerializedName("SupportInteractiveImage")
    private int _supportinteractiveimage;
    
    @SerializedName("SupportInteractiveAudio")
    private int _supportinteractiveaudio;
    
    @SerializedName("SupportInteractiveVideo")
    private int _supportinteractivevideo;
    
    @SerializedName("BestSellerPrimaryCateRank")
    private int _bestsellerprimarycaterank;
    
    @SerializedName("PrimaryCategoryName")
    private String _primarycategoryname;
    
    @SerializedName("PrimaryCategoryLink")
    private String _primarycategorylink;
    
    @SerializedName("PrimaryCategoryImage")
    private String _primarycategoryimage;
    
    @SerializedName("BestSellerRank")
    private int _bestsellerrank;
    
    @SerializedName("BestSellerSecondaryCateRank")
    private int _bestsellersecondarycaterank;
    
    @SerializedName("SecondaryCategoryName")
    private String _secondarycategoryname;
    
    @SerializedName("SecondaryCategoryLink")
    private String _secondarycategorylink;
    
    @SerializedName("SecondaryCategoryImage")
    private String _secondarycategoryimage;
    
    @SerializedName("HasSingleCoverPage")
    private boolean _hassinglecoverpage;
    
    @SerializedName("IsFetchedFromCache")
    private boolean _isfetchedfromcache;
    
    @SerializedName("Publisher")
    private String _publisher;
    
    @SerializedName("IsNewspaper")
    private boolean IsNewspaper;
    
    @SerializedName("IsMarker")
    private boolean IsMarker;
    
    
    @SerializedName("SubscriptionRequire")
    private boolean mSubscriptionRequire;
    
	private List<PriceInfo> viewpricetxtlist = new ArrayList<PriceInfo>();
	private List<PriceInfo> usertestpricelist = new ArrayList<PriceInfo>();

    @SerializedName("ReserverCount")
    private int mReserveCount;
    
    @SerializedName("ReturnDate")
    private String mReturnDate;
    
    /**
     * Recomputed from mReadDirection on every isInvert call, so it never holds an independent
     * value.
     */
    private boolean mIsInvert;

    @SerializedName("RemainingIssues")
    private int _remainingIssues;
    
	public int getMagazineType() {
		return _magazineType;
	}
	
	public void setMagazineType(int pType) {
		_magazineType = pType;
	}
	
	public boolean getIsFetchedFromCache() {
		return _isfetchedfromcache;
	}
	
	
	public String getCode() {
		// Returns "" when no code was set, whereas getIssueCode returns the same field raw and may
		// give null.
		if(_code == null) {
			return "";
		}
		return _code;
	}
	
	public void setCode(String code) {
		this._code = code;
	}

	@Override
	public String getAuthor() {
		if(_author == null) {
			return "";
		}
		return _author;
	}

	@Override
	public String getTitle() {
		// Delegates to the null-safe getMagazineName, so a missing name yields "".
		return getMagazineName();
	}
	
	public void setAuthor(String author) {
		this._author = author;
	}

	

	public String getAuthorimage() {
		return _authorimage;
	}

	public String getAuthorLink() {
		if(_authorlink == null) {
			return "";
		}
		return _authorlink;
	}

	public int getBestSellerPrimaryCateRank() {
		return _bestsellerprimarycaterank;
	}
	
	public int getBestSellerRank() {
		return _bestsellerrank;
	}
	

	public int getBestSellerSecondaryCateRank() {
		return _bestsellersecondarycaterank;
	}

	
	public int getBookStatus() {
		return _bookstatus;
	}

	
	public String getCategory() {
		return _category;
	}

	
	public String getCountry() {
		return _country;
	}

	@Override
	public String getCoverUrl() {
		return _coverurl;
	}

	public void setCoverUrl(String coverurl) {
		_coverurl = coverurl;
	}
	
	public double getFileSize() {
		return _filesize;
	}
	
	public boolean getHasSingleCoverPage() {
		return _hassinglecoverpage;
	}
	
	
	public String getHash() {
		return _hash;
	}

	
	/**
	 * Null-safe counterpart of getMagazineCode, which returns the raw head code.
	 */
	public String getHeadCode() {
		if(_headcode == null) {
			return "";
		}
		return _headcode;
	}

	
	public String getISBN() {
		return _isbn;
	}

	
	/**
	 * The stored int is widened to double, so for example 12 comes back as 12.0.
	 */
	public double getInteractiveSize() {
		return _interactivesize;
	}

	public boolean getIsGetSample() {
		return _isgetsample;
	}
	
	public boolean getIsPurchased() {
		return _ispurchased;
	}
	
	
	public String getIssueDate() {
		return _issuedate;
	}

	
	/**
	 * Returns "" for a missing name, while getName returns the raw field.
	 */
	public String getIssueName() {
		if(_issuename == null) {
			return "";
		}
		return _issuename;
	}
	
	public void setIssueName(String issuename) {
		_issuename = issuename;
	}

	public String getLanguage() {
		return _language;
	}
	
	public void setMagazineName(String magazinename) {
		_magazinename = magazinename;
	}
	
	public String getNumber() {
		return _number;
	}
	
	public String getMelnevexSaleDate() {
		return _ookbeesaledate;
	}
	
	
	public int getPageCount() {
		return _pagecount;
	}
	
	
	public String getParentCode() {
		if(_parentcode == null) {
			return "";
		}
		return _parentcode;
	}
	
	
	public int getPlatform() {
		return _platform;
	}
	
	
	public String getPricesExpire() {
		return _pricesexpire;
	}
	
	
	public String getPrimarycategoryimage() {
		return _primarycategoryimage;
	}

	public String getPrimaryCategoryLink() {
		if(_primarycategorylink == null) {
			return "";
		}
		return _primarycategorylink;
	}
	
	
	public String getPrimaryCategoryName() {
		if(_primarycategoryname == null) {
			return "";
		}
		return _primarycategoryname;
	}
	
	
	public String getPrintLength() {
		return _printlength;
	}
	
	
	public float getPrintListPrice() {
		return _printlistprice;
	}
	
	
	public String getPrintListPriceCurrency() {
		return _printlistpricecurrency;
	}
	
	
	public String getPublisher() {
		if(_publisher == null) { 
			return "";
		}
		return _publisher;
	}
	
	
	public String getPublisherimage() {
		return _publisherimage;
	}
	
	
	public String getPublisherLink() {
		if(_publisherlink == null) {
			return "";
		}
		return _publisherlink;
	}
	
	
	public int getRevision() {
		return _revision;
	}
	
	
	public String getSecondarycategoryimage() {
		return _secondarycategoryimage;
	}
	
	
	public String getSecondaryCategoryLink() {
		if(_secondarycategorylink == null) {
			return "";
		}
		return _secondarycategorylink;
	}
	
	
	public String getSecondaryCategoryName() {
		if(_secondarycategoryname == null) {
			return "";
		}
		return _secondarycategoryname;
	}
	
	
	public String getSummary() {
		return _summary;
	}

	
	public int getSupportInteractiveAudio() {
		return _supportinteractiveaudio;
	}
	
	
	public int getSupportInteractiveImage() {
		return _supportinteractiveimage;
	}
	
	
	public int getSupportInteractiveVideo() {
		return _supportinteractivevideo;
	}
	
	
	public String getType() {
		if(_type == null) { 
			return "";
		}
		return _type;
	}
	
	
	public void setType(String type) {
		_type = type;
	}
	
	
	public String getVolume() {
		return _volume;
	}

	public List<PriceInfo> getSubListPrices() {
		return _prices;
	}

	public List<Integer> getSublistSupportedMediaInfo() {
		return _supportedmediaformats;
	}

	/**
	 * Takes the text of the first entry whose method is "WEB_TH". For example, [FREE, WEB_TH "99"]
	 * gives "99". With no match, the previously cached text is returned, null if never set. An
	 * entry with a null method ends the scan early through the caught exception.
	 */
	public String getViewPriceText_WEB_TH() {
		try {
			for (PriceInfo item : _prices)
				if(item.getMethod().equals("WEB_TH")) {
				 _viewpricetxt = item.getPriceText();
				 break;
				}
		} catch (Exception e) {}
		return _viewpricetxt;
	}
	/**
	 * Same scan as the text version, but it caches and returns the numeric price, which is 0.0
	 * until a "WEB_TH" entry has been seen.
	 */
	public double getViewPrice_WEB_TH() {
		try {
			for (PriceInfo item : _prices)
				if(item.getMethod().equals("WEB_TH")) {
				_viewprice = item.getPrice();
				break;
				}
		} catch (Exception e) {}
		return  _viewprice;
	}
	
	/**
	 * Works like the WEB_TH text lookup but matches the "FREE" method, caching into its own field.
	 */
	public String getViewPriceText_FREE() {
		try {
			for (PriceInfo item : _prices)
				if(item.getMethod().equals("FREE")) {
				 _viewpriceFreetxt = item.getPriceText();
				 break;
				}
		} catch (Exception e) {}
		return _viewpriceFreetxt;
	}
	/**
	 * Numeric "FREE" price, 0.0 until a matching entry is found. The cached value survives calls
	 * where the list no longer contains one.
	 */
	public double getViewPrice_FREE() {
		try {
			for (PriceInfo item : _prices)
				if(item.getMethod().equals("FREE")) {
				_viewpriceFree = item.getPrice();
				break;
				}
		} catch (Exception e) {}
		return  _viewpriceFree;
	}
	
	/**
	 * Collects every entry whose method equals pMethod, in list order, into the reused
	 * viewpricetxtlist. An exception mid-scan, such as a null method or a null pMethod on the
	 * first comparison, returns the entries gathered so far.
	 */
	public List<PriceInfo> getSubListPricesByMethod(String pMethod) {
		if(viewpricetxtlist.size() != 0) {
			viewpricetxtlist.clear();
		}
		try {
			for (int i = 0; i < _prices.size(); i++) {
				if (_prices.get(i).getMethod().equals(pMethod)){
					viewpricetxtlist.add(_prices.get(i));
				}
			}
		} catch (Exception e) {}
		
		return viewpricetxtlist;
	}
	/**
	 * Keeps non-test entries whose method is "AIS" or "WEB_TH". For example, [AIS (test), WEB_TH,
	 * FREE] yields [WEB_TH].
	 */
	public List<PriceInfo> getSubListPricesForNonUsertest() {
		usertestpricelist.clear();
		try {
			for (int i = 0; i < _prices.size(); i++) {
				if(!_prices.get(i).getIsTest()) {
					if (_prices.get(i).getMethod().equals("AIS") || _prices.get(i).getMethod().equals("WEB_TH")) {
						usertestpricelist.add(_prices.get(i));
					}
				}
			}
		} catch (Exception e) {}
		return usertestpricelist;
	}
	/**
	 * Keeps non-test entries matching the given method plus all non-test "FREE" entries. For
	 * example, with method "AIS" and [AIS, FREE, WEB_TH], the result is [AIS, FREE]. A "FREE"
	 * argument adds each FREE entry only once, since the two tests are joined by ||.
	 */
	public List<PriceInfo> getSubListPricesForNonUsertestByMethod(String method) {
		usertestpricelist.clear();
		try {
			for (int i = 0; i < _prices.size(); i++) {
				if(!_prices.get(i).getIsTest()) {
					if (_prices.get(i).getMethod().equals(method) || _prices.get(i).getMethod().equals("FREE") ) {
						usertestpricelist.add(_prices.get(i));
					}
				}
			}
		} catch (Exception e) {}
		return usertestpricelist;
	}
	/**
	 * Keeps every entry whose test flag is false, regardless of method.
	 */
	public List<PriceInfo> getSubListPricesForNonUsertestAllMethod() {
		usertestpricelist.clear();
		try {
			for (int i = 0; i < _prices.size(); i++) {
				if(!_prices.get(i).getIsTest()) {
					usertestpricelist.add(_prices.get(i));
				}
			}
		} catch (Exception e) {}
		return usertestpricelist;
	}

	/**
	 * Like getSubListPricesForNonUsertest, but "FREE" entries are also kept. For example, [AIS,
	 * FREE, WEB_TH (test)] yields [AIS, FREE].
	 */
	public List<PriceInfo> getSubListPricesForNonUsertest_AIS_WEBTH_Method() {
		usertestpricelist.clear();
		try {
			for (int i = 0; i < _prices.size(); i++) {
				if(!_prices.get(i).getIsTest()) {
					if (_prices.get(i).getMethod().equals("AIS") || _prices.get(i).getMethod().equals("WEB_TH") || _prices.get(i).getMethod().equals("FREE")) {
						usertestpricelist.add(_prices.get(i));
					}
				}
			}
		} catch (Exception e) {}
		return usertestpricelist;
	}
	/**
	 * Copies every entry, test ones included, into the shared buffer in list order.
	 */
	public List<PriceInfo> getSubListPricesAllMethodForUserTest() {
		usertestpricelist.clear();
		try {
			for (int i = 0; i < _prices.size(); i++) {
				usertestpricelist.add(_prices.get(i));
			}
		} catch (Exception e) {}
		return usertestpricelist;
	}
	
	/**
	 * Copies the raw fields, so nulls pass through unchanged. Issue name, head code and issue date
	 * are not carried over, which also limits what parseToJson emits.
	 */
	public MagazineIssueInfo parseToOlderMagazineIssueInfo() {
		MagazineIssueInfo pInfo = new MagazineIssueInfo();
		pInfo.setMagazineName(_magazinename);
		pInfo.setMagazineIssueCode(_code);
		pInfo.setAuthor(_author);
		pInfo.setMagazineType(_magazineType);
		pInfo.setReadDirection(mReadDirection);
		pInfo.setCoverUrl(_coverurl);
		return pInfo;
	}

	@Override
	public String getName() { 
		return _issuename;
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public String getMagazineName() {
		if(_magazinename == null) {
			return "";
		}
		return _magazinename;
	}

	@Override
	public String getIssueCode() {
		return _code;
	}

	@Override
	public String getMagazineCode() {
		return _headcode;
	}

	@Override
	public String getDisplayTitleReader() {
		if (this.getKind() == 1) {
			return _magazinename;
		} else {
			// String concatenation renders a null name or issue name as the text "null", for
			// example "null | Vol 2".
			return _magazinename + " | " + _issuename;
		}
	}

	@Override
	public int getMagazineIssueType() {
		return _magazineType;
	}

	@Override
	public boolean isDisney() {
		return false;
	}

	public boolean isPDFFormat() {
		return true;
	}

	@Override
	public boolean isEpubFormat() {
		// True only when the first supported media format equals 3; later entries are never
		// examined. An empty list gives false.
		if (_supportedmediaformats.isEmpty()) {
			return false;
		}
		if (_supportedmediaformats.size() > 0) {			
			// The comparison uses the value narrowed to a byte, so 259, which narrows to 3, also
			// counts as a match.
			return _supportedmediaformats.get(0).byteValue() == 3 ? true: false;
		} else {
			return false;
		}
	}

	@Override
	public boolean isSample() {
		return false;
	}

	@Override
	public boolean isInvert() {
		// read direction 1 means the pages are inverted
		if (mReadDirection == 1) {
			// Writes the shared field as a side effect before returning it.
			mIsInvert = true;
		} else {
			mIsInvert = false;
		}
		return mIsInvert;
	}

	@Override
	public org.json.JSONObject parseToJson() {
		// The JSON comes from the reduced older info object, so only the six fields copied in
		// parseToOlderMagazineIssueInfo can appear.
		MagazineIssueInfo mInfo = this.parseToOlderMagazineIssueInfo();
		return mInfo.parseToJson();
	}

	@Override
	public Date getIssuePublishDate() {
		// Both date getters parse the same IssueDate string, so publish date and added-to-library
		// date always agree.
		return PlaybackListener.parseDate(_issuedate);
	}

	@Override
	public Date getIssueAddedToLibraryDate() {
		return PlaybackListener.parseDate(_issuedate);
	}

	public boolean isGreelaneFormat() {
		return false;
	}

	public int getReadDirection() {
		return mReadDirection;
	}

	public void setmReadDirection(int pDirection) {
		mReadDirection = pDirection;
	}
	


	public boolean isMatureContent() {
		return isMatureContent;
	}

	@Override
	public ContentType getContentType() {
		// Maps type codes 0 to 3 onto MAGAZINE, BOOK, NEWSPAPER and AUDIO. Any other code, for
		// example 5 after setMagazineType(5), falls through to BOOK.
		if(getMagazineIssueType() == 0) {
			return ContentType.MAGAZINE;
		} else if (getMagazineIssueType() == 1) {
			return ContentType.BOOK;
		} else if (getMagazineIssueType() == 2) {
			return ContentType.NEWSPAPER;
		} else if (getMagazineIssueType() == 3) {
			return ContentType.AUDIO;
		}
		//Default BOOK
		return ContentType.BOOK;
	}

	public boolean isMarker() {
		return IsMarker;
	}


	public boolean isNewspaper() {
		return IsNewspaper;
	}


	public int getTotalIssues() {
		return totalIssues;
	}


	public boolean isAvailable() {
		return available;
	}
	
	public boolean isFreeContent() {
		return isFreeContent;
	}


	public boolean isTKContent() {
		return isTKContent;
	}


	public String getNarrator() {
		return narrator;
	}
	
	public String getSampleFileUrl() {
		return sampleFileUrl;
	}
	
	public boolean getIsSubscriptionRequire() {
		return mSubscriptionRequire;
	}
	
	public int getRemainingIssues() {
		return _remainingIssues;
	}
	
	public int getReserveCount() {
		return mReserveCount;
	}
	
	public String getReturnDate() {
		return mReturnDate;
	}
	/**
	 * Builds a sample descriptor using the null-safe getters, so absent strings become "". The
	 * type is forced to 1 and the sample flag is set, regardless of this entry's own type.
	 */
	public MagazineIssueInfo parseToSampleMagazineIssueInfo() {
		MagazineIssueInfo pInfo = new MagazineIssueInfo();
		pInfo.setCoverUrl(getCoverUrl());
		pInfo.setAuthor(getAuthor());
		pInfo.setMagazineIssueCode(getCode());
		pInfo.setMagazineName(getMagazineName());
		pInfo.setMagazineType(1);
		pInfo.setIssueName(getIssueName());
		pInfo.setHeadCode(getHeadCode());
		pInfo.setSample(true);
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. If parsing
		// the fixed literal fails, the exception is swallowed and the issue date stays unset.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
		try {
			pInfo.setIssueDate(dateFormatter.parse("2014/01/01"));
		} catch (Exception ex) {
			
		}
		return pInfo;
	}
	
}
