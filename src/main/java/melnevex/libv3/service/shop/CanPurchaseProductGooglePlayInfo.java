package melnevex.libv3.service.shop;

import com.google.b.a.c_2;

import java.io.Serializable;

/**
 * Getters only. The __type field is exposed through getType(), and IsSuccess through isSuccess().
 */
public class CanPurchaseProductGooglePlayInfo implements Serializable {

	@c_2(a="__type")
	private String __type;
	
	@c_2(a = "IsSuccess")
	private boolean IsSuccess;
	
	@c_2(a = "ResultCode")
	private int ResultCode;
	
	@c_2(a = "Message")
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
