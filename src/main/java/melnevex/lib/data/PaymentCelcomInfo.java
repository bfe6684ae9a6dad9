package melnevex.lib.data;

import org.json.JSONObject;

/**
 * Adds a RefId to the fields CelcomInfo reads; RefId is empty when absent and in the empty
 * constructor.
 */
public class PaymentCelcomInfo extends CelcomInfo {
	private String _refId;
	
	public PaymentCelcomInfo() {
		_refId = "";
	}
	public PaymentCelcomInfo(JSONObject json) {
		super(json);
		_refId = json.optString("RefId", "");
	}

	public String getRefId() {
		return _refId;
	}
}
