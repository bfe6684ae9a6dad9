/*
 * BaseResponse whose data is a SuccessResult; unknown keys are ignored.
 */
package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuccessResponse extends BaseResponse<SuccessResult> {

}
