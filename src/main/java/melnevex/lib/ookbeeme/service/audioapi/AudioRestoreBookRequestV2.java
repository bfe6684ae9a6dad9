/*
 * Token-based book restore: a POST with a null body through the custom-header client, using the
 * email, token and token version stored by the constructor.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioRestoreBookRequestV2 extends TokenSpiceRequest<SuccessResponse> {

    public AudioRestoreBookRequestV2(String url, String email, String token, int tokenVersion) {
        super(url, SuccessResponse.class, email);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

  @Override
  public SuccessResponse loadDataFromNetwork() throws Exception {
    // The server's parsed reply is dropped, so only the absence of an exception decides success.
    getCustomHeaderRest().postForObject(getUrl(), null, SuccessResponse.class, new Object[0]);
    return SuccessResponse.success();
  }
}
