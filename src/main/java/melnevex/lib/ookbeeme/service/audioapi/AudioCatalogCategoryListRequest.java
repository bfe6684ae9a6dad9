/*
 * Runs a GET on the configured URL and maps the JSON reply into AudioCatalogCategoryCore through
 * the RestTemplate the base class provides.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class AudioCatalogCategoryListRequest extends EtagSpiceRequest<AudioCatalogCategoryCore>{
	
	public AudioCatalogCategoryListRequest(String url) {
		super(url, AudioCatalogCategoryCore.class);
	}
	@Override
	public AudioCatalogCategoryCore loadDataFromNetwork() throws Exception {
		return getRestTemplate().getForObject(getUrl(), AudioCatalogCategoryCore.class);
	}

}
