/*
 * Fetches purchase options by GET with the given access token and token version 2, parsing the
 * body into PurchaseOptionsResponse.
 */
package melnevex.libv3.servicev4.purchase.request;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.libv3.servicev4.purchase.item.PurchaseOptionsResponse;

public class PurchaseOptionsRequest extends TokenSpiceRequest<PurchaseOptionsResponse> {
    @Override
    public PurchaseOptionsResponse loadDataFromNetwork() throws Exception {
        return loadPurchaseOptions();
    }

    public PurchaseOptionsRequest(String requestUrl, String appCode, String authorizeToken) {
        // The class passed here sets the type this request yields to the spice framework.
        super(requestUrl, PurchaseOptionsResponse.class, appCode);
        super.setAuthorzieToken(authorizeToken);
        super.setTokenVersion(2);
    }

    public PurchaseOptionsResponse loadPurchaseOptions() throws Exception {
        return this.getCustomHeaderRest().getForObject(this.getUrl(), PurchaseOptionsResponse.class, new Object[0]);
    }
}
