package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * Message service response holding a page of messages.
 */
public class GetMessageCore extends BaseResponse<ListMessageInfo> {
}
