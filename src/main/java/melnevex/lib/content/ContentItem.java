package melnevex.lib.content;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.data.type.ContentType;

/**
 * Holds the information of a single magazine/book issue: its id, file format,
 * content type and metadata.
 */
public class ContentItem extends com.g.a.b.a_2{
	@com.g.a.a.a_2
	private String contentId;
	@com.g.a.a.a_2
	private FileFormat format;
	
	
	private BaseContentLoader metadata;
	//additional information for data
		
	private ContentType contentType;
	
	/**
	 * Builds a fully described item; the annotated fields contentId and format are the ones both
	 * constructors set.
	 */
	public ContentItem(String contentId, ContentType contentType, BaseContentLoader metadata, FileFormat format){
		this.contentId = contentId;
		this.contentType = contentType;
		this.format = format;
		this.metadata = metadata;
		
	}
	
	/**
	 * Leaves contentType and metadata null, so refreshMetadata needs setMetadata called first.
	 */
	public ContentItem(String contentId, FileFormat format){
		this.contentId = contentId;
		this.format = format;
	}
	
	public ContentType getContentType(){
		return contentType;
		
	}
	
	public BaseContentLoader getMetadata(){
		return metadata;
		
	}
	
	public void setMetadata(BaseContentLoader metadata){
		this.metadata = metadata;
	}
	
	/**
	 * Replaces metadata with the result of refresh() and returns this for chaining.
	 */
	public ContentItem refreshMetadata(){
		setMetadata(metadata.refresh());
		
		return this;
		
	}
	
}
