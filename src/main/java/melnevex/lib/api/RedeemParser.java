/*
 * JSON converter that builds a RedeemInfo from the d object nested in the response, failing with
 * JSONException when d is absent.
 */
package melnevex.lib.api;

import melnevex.lib.data.RedeemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemParser extends JsonConverter {

	@Override
	protected Object parseCore(JSONObject entity) throws JSONException {
		return parseRedeem(entity);
	}

	protected RedeemInfo parseRedeem(JSONObject entity) throws JSONException {
		return new RedeemInfo(entity.getJSONObject("d"));
	}

	
}
