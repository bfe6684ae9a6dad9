package melnevex.lib.data;

import org.json.JSONObject;

/**
 * Adds the AttachData and AttachData2 values, each empty when absent, to the fields CelcomInfo
 * reads; the no-argument constructor leaves both null.
 */
public class PaymentCelcomQueryInfo extends CelcomInfo {
	private String _attachDate;
	private String _attachDate2;
	
	public PaymentCelcomQueryInfo() {
	}
	public PaymentCelcomQueryInfo(JSONObject json) {
		super(json);
		_attachDate = json.optString("AttachData", "");
		_attachDate2 = json.optString("AttachData2", "");
	}

	public String getAttachDate() {
		
		return _attachDate;
	}
	public String getAttachDate2() {
		return _attachDate2;
	}

}
