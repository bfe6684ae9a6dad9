/*
 * Holds a code, a hash, a revision, a sort index and a total result length for one entry,
 * read-only. Unlike the Gson models beside it, it is bound through Jackson annotations, and
 * unknown JSON properties are ignored rather than failing the read.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MetaBookInfo  implements Serializable {
	
	public MetaBookInfo() {
	}

	private static final long serialVersionUID = -369741290074245413L;
	
	@JsonProperty("Code")
	private String _code;
	
	@JsonProperty("Hash")
	private String _hash;
	
	@JsonProperty("Revision")
	private int _revision;
	
	@JsonProperty("SortIndex")
	private int _sortindex;
	
	@JsonProperty("TotalResultLength")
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
