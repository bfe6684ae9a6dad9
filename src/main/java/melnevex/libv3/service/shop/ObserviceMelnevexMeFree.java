/*
 * Performs a GET on the given URL through the custom-header REST template and maps the response to
 * an ObMeFreeRequestResult, with no request body and no token context.
 */
package melnevex.libv3.service.shop;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObserviceMelnevexMeFree extends TokenSpiceRequest<ObMeFreeRequestResult> {


    public ObserviceMelnevexMeFree(String url, String appcode) {
        super(url, ObMeFreeRequestResult.class,appcode);
    }

    @Override
    public ObMeFreeRequestResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ObMeFreeRequestResult.class);
    }
}
