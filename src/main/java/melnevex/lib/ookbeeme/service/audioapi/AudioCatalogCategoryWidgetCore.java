package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Envelope for AudioCatalogCategoryWidget; unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogCategoryWidgetCore   extends BaseResponse<AudioCatalogCategoryWidget>  {
	
	public AudioCatalogCategoryWidgetCore (){
		
	}
}
