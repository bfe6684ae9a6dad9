/*
 * Searches SkillLane buffet items. The constructor hands URL, result class and app code to
 * TokenSpiceRequest and sets the token with version 2. loadDataFromNetwork GETs getUrl() through
 * getCustomHeaderRestSkillLane2 into a SearchBuffetSkillLaneResult.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class SearchBuffetSkillLaneRequest extends TokenSpiceRequest<SearchBuffetSkillLaneResult> {

    public SearchBuffetSkillLaneRequest(String url, String appCode, String token) {
        super(url, SearchBuffetSkillLaneResult.class, appCode);
        this.setAuthorzieToken(token);
        this.setTokenVersion(2);
    }

    public SearchBuffetSkillLaneResult loadDataFromNetwork() throws Exception {
        SearchBuffetSkillLaneResult _result = getCustomHeaderRestSkillLane2().getForObject(getUrl(), SearchBuffetSkillLaneResult.class);
        return _result;
    }

}
