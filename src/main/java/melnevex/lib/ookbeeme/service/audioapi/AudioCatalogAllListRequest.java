/*
 * Performs a GET on the stored URL and parses the reply into AudioCatalogAllListCore; the class
 * passed to super ties the request to that result type.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class AudioCatalogAllListRequest extends EtagSpiceRequest<AudioCatalogAllListCore> {
	public AudioCatalogAllListRequest(String url) {
		super(url, AudioCatalogAllListCore.class);
	}
	@Override
	public AudioCatalogAllListCore loadDataFromNetwork() throws Exception {
		return getRestTemplate().getForObject(getUrl(), AudioCatalogAllListCore.class);

	}

}
