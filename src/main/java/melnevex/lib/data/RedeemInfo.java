/*
 * Holds the result of a redeem request: a success flag, a message, a result code and, when the
 * reply carries one, the first purchased product.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemInfo {
	
    public static final String SUBSCRIBE = "Subscribe";
	public static final String REDEEM = "Redeem";
	public static final String BOOK = "Book";
	public static final String PROMOTION = "Promotion";

	public static final String AIS_CDG = "AIS_CDG";
	public static final String AIS_F1 = "AIS_F1";
	public static final String AIS_F1_IMEI = "AIS_F1_IMEI";
	
	private boolean _success;
	private String _message;
	private String _messageTH;
	private PurchaseProductInfo _purchaseProductInfo;
	private int _resultCode;
	private String _productCode;

	/**
	 * Failures propagate to the caller as JSONException rather than being caught here.
	 */
	public RedeemInfo(JSONObject objInfo) throws JSONException {
		_success = objInfo.getBoolean("IsSuccess");
		_message = objInfo.getString("Message");
		// ProductCode must be an array whose first element is an object with its own ProductCode
		// field, and only that first element is kept. Because ResultCode is read afterwards, a
		// malformed ProductCode throws before the result code is set.
		if(objInfo.has("ProductCode")){
			_purchaseProductInfo = new PurchaseProductInfo(objInfo.getJSONArray("ProductCode").getJSONObject(0));
		}
		_resultCode = objInfo.getInt("ResultCode");
	}
	
	public int getResultCode() {
		return _resultCode;
	}
	
	public void setResultCode(int code) {
		_resultCode = code;
	}
	
	public PurchaseProductInfo getPurchaseProductInfo() {
		return _purchaseProductInfo;
	}
	
	public boolean isSuccess() {
		return _success;
	}
	public String getMessage() {
		return _message;		
	}
	public String getProductCode() {
		return _productCode;
	}
	

}
