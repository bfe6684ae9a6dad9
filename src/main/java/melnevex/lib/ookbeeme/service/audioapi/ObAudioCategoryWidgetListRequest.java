/*
 * Fetches widget rows for a category with a GET on the constructor's URL. The body is parsed into
 * ObAudioCategoryWidgetCore, whose ObAudioBookInfo items may hold nested widgets.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class ObAudioCategoryWidgetListRequest extends EtagSpiceRequest<ObAudioCategoryWidgetCore> {

    public ObAudioCategoryWidgetListRequest(String url) {
        super(url, ObAudioCategoryWidgetCore.class);
    }

    @Override
    public ObAudioCategoryWidgetCore loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getUrl(), ObAudioCategoryWidgetCore.class);
    }
}
