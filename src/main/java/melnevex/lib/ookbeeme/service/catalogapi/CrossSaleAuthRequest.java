package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.user.MelnevexMeRequest;

/**
 * Extends the raw MelnevexMeRequest, so the SuccessResponse comes back typed as Object. App headers
 * come from MelnevexMeRequest.addVersionApp.
 */
public class CrossSaleAuthRequest extends MelnevexMeRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchAuthCrossSale();
    }

    public CrossSaleAuthRequest(String url) {
        super(url, SuccessResponse.class);
    }

    public SuccessResponse fetchAuthCrossSale() throws Exception{
        return getCustomHeaderRest().postForObject(getUrl(), null, SuccessResponse.class, new Object[0]);
    }
}
