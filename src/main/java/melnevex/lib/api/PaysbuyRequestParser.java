/*
 * Reads a payment request response whose fields sit under the d object: Success, ReferencCode and
 * ApproveCode are required, ErrorMessage is optional, and all four are copied into the returned
 * info object.
 */
package melnevex.lib.api;

import melnevex.lib.data.PaysbuyRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PaysbuyRequestParser extends JsonConverter{

	@Override
	protected Object parseCore(JSONObject entity) throws JSONException {
		return parseResponse(entity);
	}
	
	protected PaysbuyRequestInfo parseResponse(JSONObject entity) throws JSONException {
		JSONObject body = entity.getJSONObject("d");
		
		// getBoolean and getString throw JSONException when a required key is missing, so such a
		// response fails the whole parse.
		boolean success = body.getBoolean("Success");
		String referrenceCode = body.getString("ReferencCode");
		String approveCode = body.getString("ApproveCode");
		String errorMessage = null;
		// A missing ErrorMessage leaves the message null rather than failing.
		if(body.has("ErrorMessage")){
			errorMessage = body.getString("ErrorMessage");
		}
		
		PaysbuyRequestInfo response = new PaysbuyRequestInfo(success);
		response.setApproveCode(approveCode);
		response.setReferrencCode(referrenceCode);
		response.setErrorMessage(errorMessage);
		return response;
	}

	
	
}
