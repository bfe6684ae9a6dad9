/*
 * Holds a code, a hash, a revision, a sort index and a total result length for one entry, bound by
 * Gson keys and read-only. All three meta result wrappers here list this type.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetaMagazineIssueInfo  implements Serializable{
	
	/**
	 * Empty constructor for reflective creation.
	 */
	public MetaMagazineIssueInfo() {
	}

	

	private static final long serialVersionUID = 2653666814948736688L;

	

	@SerializedName("Code")
	private String _code;

	@SerializedName("Hash")
	private String _hash;

	@SerializedName("Revision")
	private int _revision;

	@SerializedName("SortIndex")
	private int _sortindex;

	@SerializedName("TotalResultLength")
	private int _totalresultlength;

	public String getCode() {
		return _code;
	}



	public String getHash() {
		return _hash;
	}


	public int getRevision() {
		return _revision;
	}


	public int getSortIndex() {
		return _sortindex;
	}


	public int getTotalResultLength() {
		return _totalresultlength;
	}

}
