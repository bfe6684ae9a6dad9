/*
 * Fetches a page of promotion data. The POST body carries the shared token context, the id, and
 * the start and length values, and the response is parsed into a GetPromotionRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObserviceGetPromotionInfo extends TokenSpiceRequest<GetPromotionRequestResult> {

    private String _id;
    private int _start;
    private int _length;

    public ObserviceGetPromotionInfo(String url, String appcode, String id, int start, int length) {
        super(url, GetPromotionRequestResult.class,appcode);
        _id = id;
        _start = start;
        _length = length;
    }


    @Override
    public GetPromotionRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("tokenContext", tokenContext);
        // The constructor's id argument is sent under the key "sortId", not "id" as in
        // ObSubWidgetInfoRequest. Start and length are sent unchanged, with no range check.
        parameter.put("sortId", _id);
        parameter.put("start", _start);
        parameter.put("length", _length);
        return getRestTemplate().postForObject(getUrl(), parameter, GetPromotionRequestResult.class);
    }
}
