/*
 * One catalog section entry read from JSON: a name, a title, the URL of its widget list and a
 * default widget index, exposed through getters only.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogAllListInfo {
	
	@JsonProperty ("name")
	String name;

	/**
	 * Stays 0 when the key is absent, since it is a primitive int.
	 */
	@JsonProperty ("defaultWidgetIndex")
	int defaultWidgetIndex;

	@JsonProperty ("title")
	String title;

	@JsonProperty ("widgetUrl")
	String widgetUrl;
	
	public AudioCatalogAllListInfo() {}
	
	@Override
	public String toString() {
		return "AudioCatalogAllListInfo [name="+name+", title="+title +", widgetUrl="+widgetUrl+", defaultWidgetIndex="+defaultWidgetIndex+"]";
	}

	public String getName() {
		return name;
	}

	public int getDefaultWidgetIndex() {
		return defaultWidgetIndex;
	}

	public String getTitle() {
		return title;
	}

	public String getWidgetUrl() {
		return widgetUrl;
	}
	
	
	

}
