/*
 * Unwraps the eligibility outcome that Gson reads from the d key. getResult returns null when the
 * response lacks that key.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import melnevex.library.BaseRequestResult;

public class CanPurchaseProductGooglePlayRequestResult extends BaseRequestResult<CanPurchaseProductGooglePlayInfo>{
	
	@SerializedName("d")
	private CanPurchaseProductGooglePlayInfo _result;
	
	@Override
	public CanPurchaseProductGooglePlayInfo getResult() {
		return _result;
	}
}
