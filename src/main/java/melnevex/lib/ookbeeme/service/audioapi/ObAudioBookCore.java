package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Declares nothing itself; it only fixes BaseResponse's type parameter to ObAudioBookInfo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObAudioBookCore extends BaseResponse<ObAudioBookInfo> {
}
