/*
 * Deletes a book with an HTTP DELETE through the REST template authorised by the given AuthorInfo.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.AuthorizedRequest;

public class AudioDeleteBookRequest extends AuthorizedRequest<SuccessResponse> {

  public AudioDeleteBookRequest(String url, AuthorInfo info) {
    super(SuccessResponse.class, url, info);
  }

  @Override
  public SuccessResponse loadDataFromNetwork() throws Exception {
    // The response body is not read; reaching the next line only means delete returned, and any
    // exception it throws propagates to the caller.
    getRestTemplate().delete(getUrl(), new Object[]{SuccessResponse.class});
    return SuccessResponse.success();
  }
}
