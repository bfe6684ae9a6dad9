/*
 * Fetches magazine subscription options by GET with the given token and token version 2, parsing
 * the body into SubscriptionOptionsResponse.
 */
package melnevex.libv3.servicev4.purchase.request;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.libv3.servicev4.purchase.item.SubscriptionOptionsResponse;

public class SubscriptionOptionsRequest extends TokenSpiceRequest<SubscriptionOptionsResponse> {
    @Override
    public SubscriptionOptionsResponse loadDataFromNetwork() throws Exception {
        return loadSubscriptionOptions();
    }

    public SubscriptionOptionsRequest(String requestUrl, String appCode, String authorizeToken) {
        super(requestUrl, SubscriptionOptionsResponse.class, appCode);
        super.setAuthorzieToken(authorizeToken);
        super.setTokenVersion(2);
    }

    public SubscriptionOptionsResponse loadSubscriptionOptions() throws Exception {
        // The empty argument array means no URI variables are supplied, so the URL is used as
        // built by the factory.
        return this.getCustomHeaderRest().getForObject(this.getUrl(), SubscriptionOptionsResponse.class, new Object[0]);
    }
}
