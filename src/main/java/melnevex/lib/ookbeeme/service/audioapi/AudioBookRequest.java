/*
 * Fetches one audiobook's details with a GET through the base class's RestTemplate and maps the
 * JSON to AudioBookCore.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class AudioBookRequest extends EtagSpiceRequest<AudioBookCore> {

    public AudioBookRequest(String url) {
        super(url, AudioBookCore.class);
    }

    @Override
    public AudioBookCore loadDataFromNetwork() throws Exception {
      return  getRestTemplate().getForObject(getUrl(),AudioBookCore.class);
    }

}
