/*
 * Describes one chapter's download: its number, file URL, a k1 value and a content revision, all
 * filled from JSON by Jackson and all settable.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioChapterDownloadInfo {
	
	/**
	 * Package-private, unlike the other fields, but still reached through getNo and setNo.
	 */
	@JsonProperty("no")
	int no;
	
	@JsonProperty("fileUrl")
	private String fileUrl;
	
	@JsonProperty("k1")
	private String k1;
	
	/**
	 * Starts at 0 and stays 0 if the reply has no contentRevision key.
	 */
	@JsonProperty("contentRevision")
	private int contentRevision = 0;
	
	public AudioChapterDownloadInfo() {
		super();
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getK1() {
		return k1;
	}

	public void setK1(String k1) {
		this.k1 = k1;
	}

	public int getContentRevision() {
		return contentRevision;
	}

	public void setContentRevision(int contentRevision) {
		this.contentRevision = contentRevision;
	}
	
	

}
