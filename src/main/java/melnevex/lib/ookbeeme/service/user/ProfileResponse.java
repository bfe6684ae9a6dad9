/*
 * BaseResponse whose data is ProfileDetailInfo; unknown keys are ignored.
 */
package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileResponse extends BaseResponse<ProfileDetailInfo> {
}
