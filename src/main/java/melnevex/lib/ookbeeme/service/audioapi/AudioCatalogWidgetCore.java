/*
 * Envelope carrying AudioCatalogWidgetInfo; Jackson creates it through the empty constructor and
 * skips undeclared keys.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogWidgetCore extends BaseResponse<AudioCatalogWidgetInfo> {
	
	public AudioCatalogWidgetCore() {
		
	}

}
