/*
 * Carries the outcome of a purchase-eligibility check as read by Gson: a success flag, a numeric
 * result code, a message, and the value of the __type key. Each value is exposed read-only.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CanPurchaseProductGooglePlayInfo implements Serializable {

	@SerializedName("__type")
	private String __type;
	
	@SerializedName("IsSuccess")
	private boolean IsSuccess;
	
	@SerializedName("ResultCode")
	private int ResultCode;
	
	@SerializedName("Message")
	private String Message;
	

	public boolean isSuccess() {
		return IsSuccess;
	}
	
	public int getResultCode() {
		return ResultCode;
	}
	
	public String getMessage() {
		return Message;
	}
	
	public String getType() {
		return __type;
	}
	
}
