package melnevex.lib.ookbeeme.services.message;

import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * Message service response holding one sender. The app reads none of its fields, so the data is
 * kept as the plain key/value map.
 */
public class SenderCore extends BaseResponse<Map<String, Object>> {
}
