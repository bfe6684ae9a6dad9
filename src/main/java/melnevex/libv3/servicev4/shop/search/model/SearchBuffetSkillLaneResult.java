package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.api.model.ApiResult;

/**
 * ApiResult typed to SearchBuffetSkillLaneInfo, with nothing added.
 */
public class SearchBuffetSkillLaneResult extends ApiResult<SearchBuffetSkillLaneInfo> {

}
