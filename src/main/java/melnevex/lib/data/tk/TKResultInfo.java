/*
 * Wraps a result reply parsed from JSON: a result code, a message and two attached data strings.
 */
package melnevex.lib.data.tk;

import org.json.JSONObject;
import org.json.JSONException;

public class TKResultInfo {

	private String _resultCode;
	private String _message;
	private String _attachData1;
	private String _attachData2;

	/**
	 * All four keys are required, and reading stops at the first one that is absent. A reply with
	 * no AttachData2 still keeps the other three values.
	 */
	public TKResultInfo(JSONObject parser) {
		try {
			_resultCode = parser.getString("ResultCode");
			_message = parser.getString("Message");
			_attachData1 = parser.getString("AttachData");
			_attachData2 = parser.getString("AttachData2");
		} catch (JSONException e) {

		}
	}

	public String getResultCode() {
		return _resultCode;
	}

	public String getMessage() {
		return _message;
	}

	public String getAttachData1() {
		return _attachData1;
	}

	public String getAttachData2() {
		return _attachData2;
	}

}
