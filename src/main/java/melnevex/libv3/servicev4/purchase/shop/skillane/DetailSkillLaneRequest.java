/*
 * Fetches one SkillLane course detail. The constructor stores the URL, app code and access token
 * on the TokenSpiceRequest base and passes useToken on as its hide-mature setting.
 * loadDataFromNetwork delegates to loadDetail, which GETs getUrl() through getCustomHeaderRest and
 * maps the body to the result class.
 */
package melnevex.libv3.servicev4.purchase.shop.skillane;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;

public class DetailSkillLaneRequest extends TokenSpiceRequest<DetailSkillLaneRequestResultServiceV4> {
    @Override
    public DetailSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
        return loadDetail();
    }

    public DetailSkillLaneRequest(String url, String appCode, boolean useToken, String accessToken) {
        super(url, DetailSkillLaneRequestResultServiceV4.class, appCode);
        this.mTkAccessToken = accessToken;
        this.setHideMature(useToken);
    }

    public DetailSkillLaneRequestResultServiceV4 loadDetail() throws Exception{
        DetailSkillLaneRequestResultServiceV4 _result = getCustomHeaderRest().getForObject(getUrl(), DetailSkillLaneRequestResultServiceV4.class);

        return _result;
    }
}
