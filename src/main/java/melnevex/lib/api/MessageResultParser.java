/*
 * Parses the response's "d" object into a MessageResult. Success means ResultCode equals 0, so a
 * code of 3 gives an unsuccessful result; any missing key throws JSONException.
 */
package melnevex.lib.api;

public class MessageResultParser extends JsonConverter {

	@Override
	protected Object parseCore(org.json.JSONObject data) throws org.json.JSONException {
		return parseMessageResult(data);
	}

	protected MessageResult parseMessageResult(org.json.JSONObject data) throws org.json.JSONException {
		data = data.getJSONObject("d");
		int resultCode = data.getInt("ResultCode");
		String messageKey = data.getString("MessageKey");
		String message = data.getString("Message");

		return new MessageResult(messageKey, message, (resultCode == 0));
	}
}
