/*
 * Loads a category's widget list with a GET on the given URL and parses it into
 * AudioCatalogCategoryWidgetCore, whose payload is ListAudioCatalogWidget.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class AudioCatalogCategoryWidgetListRequest extends EtagSpiceRequest<AudioCatalogCategoryWidgetCore> {

	public AudioCatalogCategoryWidgetListRequest(String url) {
		super(url, AudioCatalogCategoryWidgetCore.class);
	}
	
	@Override
	public AudioCatalogCategoryWidgetCore loadDataFromNetwork() throws Exception {
		return getRestTemplate().getForObject(getUrl(), AudioCatalogCategoryWidgetCore.class);
	}
}
