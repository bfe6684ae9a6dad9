/*
 * Restores a book with an empty-bodied POST through the REST template authorised by the given
 * AuthorInfo.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

public class AudioRestoreBookRequest extends AuthorizedRequest<SuccessResponse> {

  public AudioRestoreBookRequest(String url, AuthorInfo info) {
    super(SuccessResponse.class, url, info);
  }

  @Override
  public SuccessResponse loadDataFromNetwork() throws Exception {
    // The parsed SuccessResponse is discarded and a locally built success is returned instead; an
    // exception from the post propagates.
    getRestTemplate().postForObject(getUrl(), null, SuccessResponse.class, new Object[0]);
    return SuccessResponse.success();
  }
}
