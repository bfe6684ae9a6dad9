/*
 * Binds BaseResponse's payload type to ListAudioRetrieveLibraryInfo, so a library response
 * deserializes into a concrete class.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioRetrieveLibraryCore extends BaseResponse<ListAudioRetrieveLibraryInfo> {

}
