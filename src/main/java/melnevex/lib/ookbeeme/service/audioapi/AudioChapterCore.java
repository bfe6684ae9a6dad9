/*
 * Envelope whose payload is ListAudioChapterInfo; the constructor only calls super, and unknown
 * keys are ignored.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioChapterCore extends BaseResponse<ListAudioChapterInfo>{

	public AudioChapterCore() {
		super();
	}
	
	
	
	
}
