/*
 * Converts one subscription JSON object into a UserSubscriptionInfo; SubscriptionLoader2 applies
 * it through listConverter.
 */
package melnevex.lib.api;

import melnevex.lib.data.UserSubscriptionInfo;

public class SubscriptionParser2 extends JsonConverter {

	@Override
	protected Object parseCore(org.json.JSONObject json) throws org.json.JSONException {
		return parseUserSubscription(json);
	}

	protected UserSubscriptionInfo parseUserSubscription(org.json.JSONObject json) throws org.json.JSONException {
		return new UserSubscriptionInfo(json);
	}
}
