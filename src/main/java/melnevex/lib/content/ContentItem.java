package melnevex.lib.content;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.data.type.ContentType;

/**
 * Holds the information of a single magazine/book issue: its id, file format,
 * content type and metadata.
 */
public class ContentItem {
	private String contentId;
	private FileFormat format;
	
	
	private BaseContentLoader metadata;
	//additional information for data
		
	private ContentType contentType;
	
	/**
	 * Builds a fully described item; the key fields contentId and format are the ones both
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
	 * Replaces metadata with a fresh copy of its loader and returns this for chaining.
	 */
	public ContentItem refreshMetadata(){
		setMetadata(metadata.copy());
		
		return this;
		
	}
	
	/**
	 * Two items are the same when they have the same content id and format, so an item made again
	 * for an issue finds the progress tracked for it.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ContentItem))
			return false;
		ContentItem other = (ContentItem) o;
		return java.util.Objects.equals(contentId, other.contentId) && format == other.format;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(contentId, format);
	}
}
