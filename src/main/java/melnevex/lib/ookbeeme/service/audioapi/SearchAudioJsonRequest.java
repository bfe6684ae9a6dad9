package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class SearchAudioJsonRequest extends EtagSpiceRequest<ObAudioBookInfoCore>{

    /**
     * Unlike the list requests, this GET goes through getCustomHeaderRest rather than
     * getRestTemplate.
     */
    public SearchAudioJsonRequest(String url) {
        super(url, ObAudioBookInfoCore.class);
    }

    @Override
    public ObAudioBookInfoCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ObAudioBookInfoCore.class);
    }
}
