/*
 * Fetches categories with a GET on the constructor's URL and parses the body into
 * ObAudioCategoryCore; the URL and result class are also handed to EtagSpiceRequest.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class ObAudioCategoryListRequest extends EtagSpiceRequest<ObAudioCategoryCore> {

    public ObAudioCategoryListRequest(String url) {
        super(url, ObAudioCategoryCore.class);
    }

    @Override
    public ObAudioCategoryCore loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getUrl(), ObAudioCategoryCore.class);
    }

}
