package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseResponse;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerInfo;

/**
 * Message service response holding the number of new messages.
 */
public class GetCountNewMessageCore extends BaseResponse<ValueIntegerInfo> {
}
