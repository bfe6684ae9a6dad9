/*
 * Sends a GET for a book list parsed as ObAudioBookInfoCore through the custom-header client.
 * Besides email, token and token version, the constructor also hands the hideMature flag to the
 * base class, and all four are set before loadDataFromNetwork runs.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class AudioGetWidgetWisListCoreV2 extends TokenSpiceRequest<ObAudioBookInfoCore> {

    public AudioGetWidgetWisListCoreV2(String url, String email, String token, int tokenVersion, boolean hideMature) {
        super(url, ObAudioBookInfoCore.class, email);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
        setHideMature(hideMature);
    }

    @Override
    public ObAudioBookInfoCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ObAudioBookInfoCore.class, new Object[0]);
    }
}
