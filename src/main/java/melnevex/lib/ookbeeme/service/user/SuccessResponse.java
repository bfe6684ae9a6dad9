package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.b.a.a.i_2;

/**
 * BaseResponse carrying SuccessResult; no behaviour of its own.
 */
@i_2(ignoreUnknown = true)
public class SuccessResponse extends BaseResponse<SuccessResult> {

}
