/*
 * Types BaseResponse's payload as SubscriptionOptions.
 */
package melnevex.libv3.servicev4.purchase.item;

import melnevex.lib.ookbeeme.service.BaseResponse;

public class SubscriptionOptionsResponse extends BaseResponse<SubscriptionOptions> {
}
