/*
 * Issues a token-carrying POST with an empty body to the given URL and maps the reply to
 * AudioGeneralCore.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioAddWisListRequestV2 extends TokenSpiceRequest<AudioGeneralCore>{

    public AudioAddWisListRequestV2(String url, String cacheKey, String authorizeToken, int tokenVersion) {

        super(url, AudioGeneralCore.class, cacheKey);
        // Token and version are set in the constructor so they are in place before
        // loadDataFromNetwork runs.
        this.setAuthorzieToken(authorizeToken);
        this.setTokenVersion(tokenVersion);
    }

    @Override
    public AudioGeneralCore loadDataFromNetwork() throws Exception {

        return getCustomHeaderRest().postForObject(getUrl(), null,
                AudioGeneralCore.class);
    }
}
