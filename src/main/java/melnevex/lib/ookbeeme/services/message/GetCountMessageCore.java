package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseResponse;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerInfo;

/**
 * Message service response holding a number of messages.
 */
public class GetCountMessageCore extends BaseResponse<ValueIntegerInfo> {
}
