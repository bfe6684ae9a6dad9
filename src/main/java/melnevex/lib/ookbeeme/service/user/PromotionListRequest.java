/*
 * Performs an authorized GET for promotions: the constructor sets the access token and token
 * version 2, and loadDataFromNetwork delegates to fetchPromotions, which maps the body to
 * PromotionListResponse.
 */
package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class PromotionListRequest extends TokenSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchPromotions();
    }

    public PromotionListRequest(String url, String secretKey, String token) {
        super(url, PromotionListResponse.class, secretKey);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    public PromotionListResponse fetchPromotions() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PromotionListResponse.class, new Object[0]);
    }
}
