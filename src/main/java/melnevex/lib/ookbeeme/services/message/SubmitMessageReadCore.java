package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * Message service response holding the outcome of marking a message read.
 */
public class SubmitMessageReadCore extends BaseResponse<SubmitMessageReadInfo> {
}
