/*
 * Holds one audiobook's details as mapped from JSON by Jackson, which fills the package-private
 * fields through their @JsonProperty names and ignores unknown keys. Most fields can only be read
 * through getters after parsing.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioBookInfo {

	@JsonProperty("title")
	String title;

	/**
	 * The JSON key is authorName, so a payload carrying only an author key leaves this null.
	 */
	@JsonProperty("authorName")
	String author;

	@JsonProperty("publisher")
	String publisher;

	@JsonProperty("description")
	String description;

	@JsonProperty("narrator")
	String narrator;

	@JsonProperty("chapter")
	int chapter;

	@JsonProperty("size")
	int size;

	@JsonProperty("coverUrl")
	String coverUrl;

	@JsonProperty("language")
	String language;

	@JsonProperty("saleDate")
	String saleDate;

	@JsonProperty("publishDate")
	String publishDate;

	@JsonProperty("sampleFileUrl")
	String sampleFileUrl;

	@JsonProperty("format")
	String format;

	@JsonProperty("duration")
	int duration;

	/**
	 * A missing isFree key leaves this false, just as the int fields default to 0.
	 */
	@JsonProperty("isFree")
	boolean isFree;

	/**
	 * No-argument constructor that lets Jackson create the object before it sets the fields.
	 */
	public AudioBookInfo() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getDescription() {
		return description;
	}

	public String getNarrator() {
		return narrator;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getFormat() {
		return format;
	}

	public String getLanguage() {
		return language;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getSampleFileUrl() {
		return sampleFileUrl;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isFree() {
		return isFree;
	}

	public int getSize() {
		return size;
	}

	/**
	 * size and chapter are the only fields with setters, so they are the only ones callers can
	 * change after parsing.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	public int getChapter() {
		return chapter;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	@Override
	public String toString() {
		// Builds a string of every field, with null fields printed as the text null.
		return "AudioBookInfo [title=" + title + ", author=" + author
				+ ", publisher=" + publisher + ", description=" + description
				+ ", narrator=" + narrator + ", chapter=" + chapter + "size="
				+ size + ", coverUrl=" + coverUrl + ", format=" + format
				+ ", language=" + language + ", saleDate=" + saleDate
				+ ", publishDate=" + publishDate + ", sampleFileUrl="
				+ sampleFileUrl + ", duration=" + duration + ", isFree="
				+ isFree + "]";
	}

}
