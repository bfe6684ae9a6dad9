/*
 * JSON converter that hands the whole parsed response object to the PriceInfo constructor;
 * subclasses can override parsePrice.
 */
package melnevex.lib.api;

import melnevex.lib.data.PriceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceParser extends JsonConverter {

	@Override
	protected Object parseCore(JSONObject entity) throws JSONException {
		return parsePrice(entity);
	}

	protected PriceInfo parsePrice(JSONObject entity) throws JSONException {
		return new PriceInfo(entity);
	}

	
}
