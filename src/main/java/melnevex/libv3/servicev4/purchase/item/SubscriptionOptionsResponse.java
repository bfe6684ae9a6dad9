package melnevex.libv3.servicev4.purchase.item;

import melnevex.lib.api.model.ApiResponse;

/**
 * Fixes the generic payload type to SubscriptionOptions.
 */
public class SubscriptionOptionsResponse extends ApiResponse<SubscriptionOptions> {
}
