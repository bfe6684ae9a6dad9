package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Envelope for AudioCatalogBookInfo; unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogBookCore extends BaseResponse<AudioCatalogBookInfo> {
	
	public AudioCatalogBookCore(){}
}
