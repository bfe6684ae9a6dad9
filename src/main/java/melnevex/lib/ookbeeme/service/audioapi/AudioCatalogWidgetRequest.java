/*
 * Sends a GET to the URL given at construction and parses the response into AudioCatalogWidgetCore
 * through the base class's RestTemplate.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class AudioCatalogWidgetRequest   extends EtagSpiceRequest<AudioCatalogWidgetCore>{
	public AudioCatalogWidgetRequest(String url) {
		super(url, AudioCatalogWidgetCore.class);
	}
	@Override
	public AudioCatalogWidgetCore loadDataFromNetwork() throws Exception {
		return getRestTemplate().getForObject(getUrl(), AudioCatalogWidgetCore.class);
	}
}
