/*
 * Fetches audio-book entries with a GET on the URL given at construction and parses the body into
 * ObAudioBookInfoCore; the result class is also passed to EtagSpiceRequest.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class ObAudioBookInfoListRequest extends EtagSpiceRequest<ObAudioBookInfoCore> {

    public ObAudioBookInfoListRequest(String url) {
        super(url, ObAudioBookInfoCore.class);
    }

    @Override
    public ObAudioBookInfoCore loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getUrl(), ObAudioBookInfoCore.class);
    }

}
