package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * Message service response holding a page of notifications.
 */
public class GetNotificationsCore extends BaseResponse<ListNotificationInfo> {
}
