package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

@i_2(ignoreUnknown=true)
public class BookPageInfo implements Serializable {

	/**
	 * Changing this breaks reading previously serialized page entries.
	 */
	private static final long serialVersionUID = 760099194454119430L;
	@m_2("FileName")
	private String _filename;
	
	@m_2("PresentationPageIndex")
	private int _presentationpageindex;
	
	@m_2("Revision")
	private int _revision;
	
	@m_2("SourcePageIndex")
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
