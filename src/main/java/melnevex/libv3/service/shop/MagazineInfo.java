/*
 * Holds one magazine read from JSON. It keeps identity and catalogue strings, a price as an int
 * with a separate currency string, an issue count, a revision and a cache flag. It also keeps the
 * latest issue as a nested BookInfo and two lists of AutoSubscriptionsInfo under different keys.
 * Getters return the stored values directly, and parseToOlderMagazineInfo converts the magazine to
 * the older MagazineInfo type in the lib.data package, carrying only the code and name.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MagazineInfo implements Serializable {

	private static final long serialVersionUID = 409568768814198963L;
	
	/**
	 * Starts empty, so a reply without AutoSubscriptions gives an empty list; the separate
	 * Subscriptions list further down follows the same rule.
	 */
	@SerializedName("AutoSubscriptions")
	private List<AutoSubscriptionsInfo> _sublistAutoSubscriptionsinfo = new ArrayList<AutoSubscriptionsInfo>();
	
	@SerializedName("Code")
	private String _code;
	
	@SerializedName("Country")
	private String _country;
	
	@SerializedName("CoverUrl")
	private String _coverurl;
	
	@SerializedName("Description")
	private String _description;
	
	@SerializedName("Hash")
	private String _hash;
	
	@SerializedName("HashExpire")
	private String _hashexpire;
	
	
	
	@SerializedName("ISBN")
	private String _isbn;
	
	@SerializedName("Language")
	private String _language;
	
	
	@SerializedName("LatestIssue")
	private BookInfo _latestissueinfo;
	
	
	@SerializedName("MagazineIssueCount")
	private int _magazineissuecount;
	
	@SerializedName("Name")
	private String _name;
	
	@SerializedName("RealPrice")
	private int _realprice;
	
	@SerializedName("RealPriceCurrency")
	private String _realpricecurrency;
	
	@SerializedName("Revision")
	private int _revision;
	
	@SerializedName("IsFetchedFromCache")
	private boolean _isfetchedfromcache;

	public boolean getIsFetchedFromCache() {
		return _isfetchedfromcache;
	}

	

	public String getCode() {
		return _code;
	}

	
	public String getCountry() {
		return _country;
	}


	
	public String getCoverUrl() {
		return _coverurl;
	}


	public String getDescription() {
		return _description;
	}


	public String getHash() {
		return _hash;
	}


	public String getHashExpire() {
		return _hashexpire;
	}


	public String getISBN() {
		return _isbn;
	}


	public String getLanguage() {
		return _language;
	}


	public int getMagazineIssueCount() {
		return _magazineissuecount;
	}



	public String getName() {
		return _name;
	}


	public int getRealPrice() {
		return _realprice;
	}


	public String getRealPriceCurrency() {
		return _realpricecurrency;
	}

	public int getRevision() {
		return _revision;
	}

	/**
	 * Declared among the getters; Gson binds fields by key, not by position, so this placement
	 * changes nothing.
	 */
	@SerializedName("Summary")
	private String _summary;
	
	public String getSummary() {
		return _summary;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<AutoSubscriptionsInfo> getSubListAutoSubscriptionsInfo() {
		return _sublistAutoSubscriptionsinfo;
	}

	public BookInfo getLatestIssueInfo() {
		return _latestissueinfo;
	}
	
	@SerializedName("Subscriptions")
	private List<AutoSubscriptionsInfo> _sublistsubscriptions = new ArrayList<AutoSubscriptionsInfo>();

	public List<AutoSubscriptionsInfo> getSubListSubscriptions() {
		return _sublistsubscriptions;
	}

	/**
	 * Copies only the code and name into a new instance of the older type; no other field is
	 * carried over, including both subscription lists and the latest issue.
	 */
	public melnevex.lib.data.MagazineInfo parseToOlderMagazineInfo() {
		melnevex.lib.data.MagazineInfo obj = new melnevex.lib.data.MagazineInfo();
		obj.setMagazineCode(_code);
		obj.setMagazineName(_name);
		return obj;
	}
	
}
