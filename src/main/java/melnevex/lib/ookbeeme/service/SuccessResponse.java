/*
 * Response whose data is an ApiStatus; success() builds one with the flag set and no error, so
 * isSuccess returns true.
 */
package melnevex.lib.ookbeeme.service;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class SuccessResponse extends BaseResponse<ApiStatus>
{
    public static SuccessResponse success()
    {
        ApiStatus status = new ApiStatus();
        status.setSuccess(true);

        SuccessResponse response = new SuccessResponse();
        response.setData(status);
        return response;
    }
}
