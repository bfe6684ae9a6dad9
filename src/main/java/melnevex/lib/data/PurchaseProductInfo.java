package melnevex.lib.data;

import org.d.b_2;
import org.d.c_2;

public class PurchaseProductInfo {
	
	String _productCode;
	/**
	 * Only ProductCode is read, and a failure propagates to the caller as b_2.
	 */
	public PurchaseProductInfo(c_2 json) throws b_2 {
		_productCode = json.h("ProductCode");
	}
}
