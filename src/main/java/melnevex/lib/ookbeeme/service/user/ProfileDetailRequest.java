/*
 * Performs an authorized GET for a profile: the constructor sets token version 2 and the access
 * token, and loadDataFromNetwork delegates to fetchProfile, which maps the body to
 * ProfileResponse.
 */
package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ProfileDetailRequest extends TokenSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchProfile();
    }

    public ProfileDetailRequest(String url, String secretKey, String token) {
        super(url, ProfileResponse.class, secretKey);
        setTokenVersion(2);
        setAuthorzieToken(token);
    }

    public ProfileResponse fetchProfile() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ProfileResponse.class, new Object[0]);
    }
}
