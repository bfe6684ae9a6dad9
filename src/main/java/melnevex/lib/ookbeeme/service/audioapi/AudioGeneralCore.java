/*
 * Binds BaseResponse's payload type to AudioGeneralInfo, so a response carrying a single boolean
 * deserializes into a concrete class.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioGeneralCore extends BaseResponse<AudioGeneralInfo>{

}
