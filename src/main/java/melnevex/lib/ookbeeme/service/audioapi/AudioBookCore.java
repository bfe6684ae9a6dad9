/*
 * Response envelope whose payload is AudioBookInfo; JSON keys it doesn't declare are skipped.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioBookCore extends BaseResponse<AudioBookInfo> {

}
