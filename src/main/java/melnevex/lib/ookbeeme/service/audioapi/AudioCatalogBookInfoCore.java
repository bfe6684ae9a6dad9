/*
 * Response envelope typed to AudioCatalogBookInfo, used by AudioCatalogBookInfoListRequest.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseResponse;

public class AudioCatalogBookInfoCore extends BaseResponse<AudioCatalogBookInfo> {
	
	public AudioCatalogBookInfoCore(){}
}
