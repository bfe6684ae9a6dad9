/*
 * Token-based book deletion: an HTTP DELETE through the custom-header client, using the email,
 * token and token version stored by the constructor.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioDeleteBookRequestV2 extends TokenSpiceRequest<SuccessResponse> {

    public AudioDeleteBookRequestV2(String url, String email, String token, int tokenVersion) {
        super(url, SuccessResponse.class, email);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

  @Override
  public SuccessResponse loadDataFromNetwork() throws Exception {
      // The success value is built locally rather than parsed, so it reports only that delete
      // returned without an exception.
      getCustomHeaderRest().delete(getUrl(), new Object[]{SuccessResponse.class});
    return SuccessResponse.success();
  }
}
