package melnevex.lib.ookbeeme.service;

/***
 * Response of the register request
 */

@org.b.a.a.i_2(ignoreUnknown = true)
public class RegisterResponse extends BaseResponse<Object> {
}
