package melnevex.libv3.service.shop;

import com.google.b.a.c_2;

import melnevex.library.BaseRequestResult;

public class CanPurchaseProductGooglePlayRequestResult extends BaseRequestResult<CanPurchaseProductGooglePlayInfo>{
	
	/**
	 * No default value, so getResult() returns null until this is set.
	 */
	@c_2(a="d")
	private CanPurchaseProductGooglePlayInfo _result;
	
	@Override
	public CanPurchaseProductGooglePlayInfo getResult() {
		return _result;
	}
}
