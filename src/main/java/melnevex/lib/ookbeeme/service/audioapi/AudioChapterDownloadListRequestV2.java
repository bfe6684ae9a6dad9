/*
 * Fetches a chapter download list as an AudioChapterDownloadCore with a GET through the base
 * class's custom-header client. The constructor stores the email, token and token version before
 * any call, and no URI variables are passed.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioChapterDownloadListRequestV2 extends TokenSpiceRequest<AudioChapterDownloadCore> {

    public AudioChapterDownloadListRequestV2(String url, String email, String authorize, int tokenVersion) {
        super(url, AudioChapterDownloadCore.class, email);
        setAuthorzieToken(authorize);
        setTokenVersion(tokenVersion);
    }

    @Override
    public AudioChapterDownloadCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioChapterDownloadCore.class, new Object[0]);
    }
}
