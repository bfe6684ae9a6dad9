package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ServiceResult;
import melnevex.lib.ookbeeme.service.user.MelnevexMeRequest;

/**
 * Extends the raw MelnevexMeRequest, so the ServiceResult comes back typed as Object. App headers
 * come from MelnevexMeRequest.addVersionApp.
 */
public class CrossSaleAuthRequest extends MelnevexMeRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchAuthCrossSale();
    }

    public CrossSaleAuthRequest(String url) {
        super(url, ServiceResult.class);
    }

    public ServiceResult fetchAuthCrossSale() throws Exception{
        return getCustomHeaderRest().postForObject(getUrl(), null, ServiceResult.class, new Object[0]);
    }
}
