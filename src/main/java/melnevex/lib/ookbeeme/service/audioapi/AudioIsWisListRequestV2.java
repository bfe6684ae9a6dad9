/*
 * GETs a yes/no answer wrapped in AudioGeneralCore through the custom-header client, with the
 * boolean arriving in its AudioGeneralInfo payload; email, token and token version are set by the
 * constructor.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioIsWisListRequestV2 extends TokenSpiceRequest<AudioGeneralCore>  {

    public AudioIsWisListRequestV2(String url, String email, String token, int tokenVersion) {
        super(url, AudioGeneralCore.class, email);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public AudioGeneralCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioGeneralCore.class, new Object[0]);
    }
}
