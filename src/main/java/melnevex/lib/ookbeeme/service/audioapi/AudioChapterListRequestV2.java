/*
 * Token-based chapter list request: the same AudioChapterCore GET, sent through the custom-header
 * client once the constructor has stored the email, token and token version.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioChapterListRequestV2 extends TokenSpiceRequest<AudioChapterCore> {

    public AudioChapterListRequestV2(String url, String email, String token, int tokenVersion) {
        super(url, AudioChapterCore.class, email);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public AudioChapterCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioChapterCore.class, new Object[0]);
    }
}
