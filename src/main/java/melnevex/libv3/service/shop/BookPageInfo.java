/*
 * Describes one book page that Jackson 1.x fills from the FileName, PresentationPageIndex,
 * Revision and SourcePageIndex keys. Each page file is paired with its display position and its
 * index in the source. The fields have no setters.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Extra keys in the server payload are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BookPageInfo implements Serializable {

	private static final long serialVersionUID = 760099194454119430L;
	@JsonProperty("FileName")
	private String _filename;
	
	@JsonProperty("PresentationPageIndex")
	private int _presentationpageindex;
	
	@JsonProperty("Revision")
	private int _revision;
	
	@JsonProperty("SourcePageIndex")
	private int _sourcepageindex; 
	
	public String getFileName() {
		return _filename;
	}
	
	public int getPresentationPageIndex() {
		return _presentationpageindex;
	}
	
	public int getRevision() {
		return _revision;
	}
	
	public int getSourcePageIndex() {
		return _sourcepageindex;
	}
	
}
