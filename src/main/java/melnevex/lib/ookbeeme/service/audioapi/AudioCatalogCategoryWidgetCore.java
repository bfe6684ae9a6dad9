package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Envelope for ListAudioCatalogWidget; unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogCategoryWidgetCore   extends BaseResponse<ListAudioCatalogWidget>  {
	
	public AudioCatalogCategoryWidgetCore (){
		
	}
}
