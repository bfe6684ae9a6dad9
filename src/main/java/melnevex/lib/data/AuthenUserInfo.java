/*
 * Carries the outcome of a login attempt: a success flag, a server message, and whether the
 * account is a test account, filled from arguments, setters or a JSON reply.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenUserInfo
{
	/**
	 * Single shared instance, made with the no-argument constructor when the class loads;
	 * getInstantUser returns it.
	 */
	private static AuthenUserInfo _self= new AuthenUserInfo();
	private String			_fname, _lname, _result, _message;
	private boolean _success, _test;

	
	public void setIsSuccess(boolean value){
		_success = value;
	}
	
	public boolean IsSuccess(){
		return _success;
	}
	
	public void setMessage(String value){
		_message = value;
	}
	
	public AuthenUserInfo(){
		
	}

	public AuthenUserInfo(boolean value, String message, boolean test){
		_success = value;
		_message = message;
		_test = test;		
	}

	/**
	 * Throws JSONException if IsSuccess, Message or IsTestAccount is missing or has the wrong
	 * type.
	 */
	public AuthenUserInfo(JSONObject object) throws JSONException{
		_success 	= object.getBoolean("IsSuccess");
		_message = object.getString("Message");
		_test 		= object.getBoolean("IsTestAccount");
						
	}
	
	public String getFirstName(){
		return _fname;
	}
	public String getLastName(){
		return _lname;
	}
	public boolean isUserTest(){
		return _test;
	}
	
	public String getResulte(){
		return _result;
	}
	
	public String getMessage(){
		return _message;
	}
	
	public static AuthenUserInfo getInstantUser(){
		return _self;
	}
	
}
