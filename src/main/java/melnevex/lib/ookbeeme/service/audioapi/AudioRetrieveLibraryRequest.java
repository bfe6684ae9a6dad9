/*
 * Loads the user's audio library as an AudioRetrieveLibraryCore with a GET through getAuthorRest
 * rather than getRestTemplate, authorised by the given AuthorInfo and with no URI variables.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

public class AudioRetrieveLibraryRequest extends AuthorizedRequest<AudioRetrieveLibraryCore> {

  public AudioRetrieveLibraryRequest(String url, AuthorInfo authInfo) {
    super(AudioRetrieveLibraryCore.class, url, authInfo);
  }

  @Override
  public AudioRetrieveLibraryCore loadDataFromNetwork() throws Exception {
    return getAuthorRest().getForObject(getUrl(), AudioRetrieveLibraryCore.class, new Object[0]);
  }
}
