/*
 * Issues a GET on the URL given at construction and returns the body parsed as
 * AudioCatalogBookInfoCore, with the base class supplying the RestTemplate.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class AudioCatalogBookInfoListRequest extends EtagSpiceRequest<AudioCatalogBookInfoCore>{
	
	public AudioCatalogBookInfoListRequest(String url) {
		super(url, AudioCatalogBookInfoCore.class);
	}
	
	@Override
	public AudioCatalogBookInfoCore loadDataFromNetwork() throws Exception {
		return getRestTemplate().getForObject(getUrl(), AudioCatalogBookInfoCore.class);

	}
}
