/*
 * Token-based library fetch: GETs an AudioRetrieveLibraryCore, whose payload is a
 * ListAudioRetrieveLibraryInfo, through the custom-header client after the constructor stores
 * email, token and token version.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioRetrieveLibraryRequestV2 extends TokenSpiceRequest<AudioRetrieveLibraryCore> {

    public AudioRetrieveLibraryRequestV2(String url, String email, String token, int tokenVersion) {
        super(url, AudioRetrieveLibraryCore.class, email);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public AudioRetrieveLibraryCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioRetrieveLibraryCore.class, new Object[0]);
    }
}
