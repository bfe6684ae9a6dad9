/*
 * Reads the result of a payment request from the nested PayWithDragonpayResult object: a success
 * flag, a message and a URL. A missing key leaves its field and every later field at its default.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BuquPaymentInfo
{

	private boolean _isSuccess;
	private String _message, _url;

	public BuquPaymentInfo(JSONObject object) {
		try {
			object = object.getJSONObject("PayWithDragonpayResult");
			_isSuccess = object.getBoolean("IsSuccess");
			_message = object.getString("Message");
			_url = object.getString("URL");
		} catch (JSONException e) {

		}

	}

	public boolean isSuccess() {
		return _isSuccess;
	}

	public String getMessage() {
		return _message;
	}

	public String getURL() {
		return _url;
	}
}
