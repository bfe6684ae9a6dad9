package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * Response type for the avatar upload-target call: a BaseResponse whose payload is an UploadTarget.
 */
@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class UploadTargetResponse extends BaseResponse<UploadTarget> {
}
