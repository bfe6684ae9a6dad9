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
        // The keyword is encoded already; as a URI the URL is sent without encoding it again.
        return getCustomHeaderRest().getForObject(java.net.URI.create(getUrl()), ObAudioBookInfoCore.class);
    }
}
