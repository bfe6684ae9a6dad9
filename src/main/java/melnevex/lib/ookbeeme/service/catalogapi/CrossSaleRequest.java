/*
 * Robospice request that GETs its URL and maps the body to a CrossSaleResponse.
 * loadDataFromNetwork delegates to fetchCrossSale, which uses the base class's custom-header
 * RestTemplate.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.EtagSpiceRequest;

public class CrossSaleRequest extends EtagSpiceRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchCrossSale();
    }

    public CrossSaleRequest(String url) {
        super(url, CrossSaleResponse.class);
    }

    public CrossSaleResponse fetchCrossSale() throws Exception{
        return getCustomHeaderRest().getForObject(getUrl(), CrossSaleResponse.class);
    }
}
