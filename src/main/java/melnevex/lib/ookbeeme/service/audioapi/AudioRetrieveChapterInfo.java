/*
 * Holds one chapter entry of a library item, mapped from JSON by Jackson.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioRetrieveChapterInfo {

	/**
	 * Fields are package-private with no accessors, so only code in this package can read them.
	 */
	@JsonProperty("No")
	int no;
	@JsonProperty("duration")
	int duration;
	@JsonProperty("name")
	String name;
	@JsonProperty("fileUrl")
	long fileSize;
	@JsonProperty("format")
  String format;

}
