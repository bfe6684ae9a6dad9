package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * BaseResponse typed to SearchBuffetSkillLaneInfo, with nothing added.
 */
public class SearchBuffetSkillLaneResult extends BaseResponse<SearchBuffetSkillLaneInfo> {

}
