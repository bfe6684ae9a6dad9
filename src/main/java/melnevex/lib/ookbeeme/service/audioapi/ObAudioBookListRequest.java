/*
 * Fetches audio-book data with a GET on the constructor's URL and parses the body into
 * ObAudioBookCore, which is also the class passed to EtagSpiceRequest.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class ObAudioBookListRequest extends EtagSpiceRequest<ObAudioBookCore> {

    public ObAudioBookListRequest(String url) {
        super(url, ObAudioBookCore.class);
    }

    @Override
    public ObAudioBookCore loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getUrl(), ObAudioBookCore.class);
    }

}
