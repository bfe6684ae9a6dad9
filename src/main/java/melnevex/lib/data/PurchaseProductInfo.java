package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseProductInfo {
	
	String _productCode;
	/**
	 * Only ProductCode is read, and a failure propagates to the caller as JSONException.
	 */
	public PurchaseProductInfo(JSONObject json) throws JSONException {
		_productCode = json.getString("ProductCode");
	}
}
