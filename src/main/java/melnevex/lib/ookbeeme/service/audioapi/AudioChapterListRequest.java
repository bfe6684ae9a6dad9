/*
 * Requests the chapter list as an AudioChapterCore with a GET through the base class's REST
 * template, authorised by the AuthorInfo given to the constructor and with no URI variables.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

public class AudioChapterListRequest extends AuthorizedRequest<AudioChapterCore> {

  public AudioChapterListRequest(String url, AuthorInfo authInfo) {
    super(AudioChapterCore.class, url, authInfo);
  }

  @Override
  public AudioChapterCore loadDataFromNetwork() throws Exception {
    return getRestTemplate().getForObject(getUrl(), AudioChapterCore.class, new Object[0]);
  }
}
