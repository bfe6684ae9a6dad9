package melnevex.lib.ookbeeme.service.user;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.b.a.a.i_2;

/**
 * Untyped payload; callers must cast.
 */
@i_2(ignoreUnknown = true)
public class StatusResponse extends BaseResponse<Object> {
    
}
