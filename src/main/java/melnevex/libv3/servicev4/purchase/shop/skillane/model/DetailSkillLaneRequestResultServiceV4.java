/*
 * Binds BaseResponse to SkillLaneInfoServiceV4 as the detail request's concrete result type.
 */
package melnevex.libv3.servicev4.purchase.shop.skillane.model;

import melnevex.lib.ookbeeme.service.BaseResponse;

public class DetailSkillLaneRequestResultServiceV4 extends BaseResponse<SkillLaneInfoServiceV4> {

}
