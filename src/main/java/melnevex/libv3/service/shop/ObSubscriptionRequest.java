/*
 * Fetches the subscription options for one magazine by POSTing the shared token context with the
 * item code, sent under the key "magazineCode", and returns the parsed
 * SubscriptionOptionsRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObSubscriptionRequest extends
        TokenSpiceRequest<SubscriptionOptionsRequestResult> {

    private String _itemCode;

    public ObSubscriptionRequest(String url, String appcode, String itemCode) {
        super(url, SubscriptionOptionsRequestResult.class, appcode);
        _itemCode = itemCode;

    }

    @Override
    public SubscriptionOptionsRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("tokenContext", tokenContext);
        // The code goes in as given; a null item code is stored in the map as a null value.
        parameter.put("magazineCode", _itemCode);
        return getRestTemplate().postForObject(getUrl(), parameter, SubscriptionOptionsRequestResult.class);
    }
}
