/*
 * Envelope holding a ListAudioChapterDownloadInfo payload, read by AudioChapterDownloadListRequest
 * with unknown JSON keys ignored.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioChapterDownloadCore extends BaseResponse<ListAudioChapterDownloadInfo>{

	public AudioChapterDownloadCore() {
		super();
	}
	
	
	
	
}
