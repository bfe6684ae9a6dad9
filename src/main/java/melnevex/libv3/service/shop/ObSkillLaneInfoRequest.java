/*
 * Fetches course information for a list of course ids by POSTing the shared token context and the
 * ids to the URL it was built with, and returns the parsed SkillLaneRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObSkillLaneInfoRequest extends TokenSpiceRequest<SkillLaneRequestResult> {

    private List<Integer> _itemCode;

    public ObSkillLaneInfoRequest(String baseUrl, String appCode, final List<Integer> ints) {
        super(baseUrl, SkillLaneRequestResult.class, appCode);
        this._itemCode = ints;
    }

    @Override
    public SkillLaneRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("tokenContext", tokenContext);
        // toArray runs only when the request executes, so a null list throws here and an empty
        // list sends an empty courseIds array.
        parameter.put("courseIds", _itemCode.toArray());
        return getRestTemplate().postForObject(getUrl(), parameter, SkillLaneRequestResult.class);
    }
}
