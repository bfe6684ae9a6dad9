/*
 * Fetches the subscription packages as an AudioRetrievePackagesCore with a plain GET through
 * getRestTemplate; it takes only a URL, so no email, token or AuthorInfo is set here.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class AudioRetrievePackagesRequest extends EtagSpiceRequest<AudioRetrievePackagesCore> {

  public AudioRetrievePackagesRequest(String url) {
    super(url, AudioRetrievePackagesCore.class);
  }

  @Override
  public AudioRetrievePackagesCore loadDataFromNetwork() throws Exception {
    return getRestTemplate().getForObject(getUrl(), AudioRetrievePackagesCore.class, new Object[0]);
  }
}
