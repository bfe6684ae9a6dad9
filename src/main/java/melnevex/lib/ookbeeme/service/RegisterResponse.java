package melnevex.lib.ookbeeme.service;

/***
 * Response of the register request
 */

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResponse extends BaseResponse<Object> {
}
