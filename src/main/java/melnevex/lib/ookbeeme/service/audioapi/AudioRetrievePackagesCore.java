/*
 * Binds BaseResponse's payload type to ListAudioRetrievePackages, so a package list response
 * deserializes into a concrete class.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioRetrievePackagesCore extends BaseResponse<ListAudioRetrievePackages>  {

}
