package melnevex.lib.data;

import org.d.c_2;

public class PaymentCelcomInfo extends CelcomInfo {
	private String _refId;
	
	public PaymentCelcomInfo() {
		_refId = "";
	}
	public PaymentCelcomInfo(c_2 json) {
		super(json);
		// A missing RefId becomes an empty string, as in the no-argument constructor.
		_refId = json.a("RefId", "");
	}

	public String getRefId() {
		return _refId;
	}
}
