/*
 * Fetches the stored URL with a GET and parses the reply into AudioCatalogBookCore, whose payload
 * type is AudioCatalogBookInfo.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class AudioCatalogBookListRequest extends EtagSpiceRequest<AudioCatalogBookCore>{
public AudioCatalogBookListRequest(String url) {
		super(url, AudioCatalogBookCore.class);
	}
	
	@Override
	public AudioCatalogBookCore loadDataFromNetwork() throws Exception {
		return getRestTemplate().getForObject(getUrl(), AudioCatalogBookCore.class);
	}

}
