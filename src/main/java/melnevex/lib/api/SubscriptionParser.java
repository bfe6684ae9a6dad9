/*
 * JSON converter that hands the whole parsed response object to the SubscriptionInfo constructor;
 * subclasses can override parseSubscription.
 */
package melnevex.lib.api;

import melnevex.lib.data.SubscriptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParser extends JsonConverter {

	@Override
	protected Object parseCore(JSONObject entity) throws JSONException {
		return parseSubscription(entity);
	}

	protected SubscriptionInfo parseSubscription(JSONObject entity) throws JSONException {
		return new SubscriptionInfo(entity);
	}


	
}
