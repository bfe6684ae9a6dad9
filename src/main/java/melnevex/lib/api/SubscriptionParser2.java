package melnevex.lib.api;

import melnevex.lib.data.UserSubscriptionInfo;

public class SubscriptionParser2 extends JsonConverter {

	/**
	 * Builds one UserSubscriptionInfo directly from the given JSON object.
	 */
	@Override
	protected Object parseCore(org.d.c_2 json) throws org.d.b_2 {
		return parseUserSubscription(json);
	}

	protected UserSubscriptionInfo parseUserSubscription(org.d.c_2 json) throws org.d.b_2 {
		UserSubscriptionInfo info = new UserSubscriptionInfo(json);
		return info;
	}
}
