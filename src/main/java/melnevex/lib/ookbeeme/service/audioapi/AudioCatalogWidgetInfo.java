/*
 * Carries a widget's title and the URL to load its content, both read by Jackson and both printed
 * by toString.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogWidgetInfo {

	
	@JsonProperty ("title")
	String title;


	/**
	 * Both fields stay null when their keys are missing.
	 */
	@JsonProperty ("widgetUrl")
	String widgetUrl;
	
	public AudioCatalogWidgetInfo() {}
	
	@Override
	public String toString() {
		return "AudioCatalogWidgetInfo [title="+title +", widgetUrl="+widgetUrl+"]";
	}

	public String getTitle() {
		return title;
	}

	public String getWidgetUrl() {
		return widgetUrl;
	}


}
