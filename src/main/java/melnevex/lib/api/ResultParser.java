/*
 * Builds a StatusResult from the d object's IsSuccess and Message fields, both required, with no
 * value attached.
 */
package melnevex.lib.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser extends JsonConverter {

	@Override
	protected Object parseCore(JSONObject entity) throws JSONException {
		return parseResult(entity);
	}

	protected StatusResult parseResult(JSONObject entity) throws JSONException {
		JSONObject body = entity.getJSONObject("d");
		boolean success = body.getBoolean("IsSuccess");
		String message = body.getString("Message");
		StatusResult result = new StatusResult(null,message,success);
		
		// ResultCode is read from the top-level object, not from d, and set only when present.
		if(entity.has("ResultCode")){
			result.setStatusCode(entity.getInt("ResultCode"));
		}
		return result;
	}


}
