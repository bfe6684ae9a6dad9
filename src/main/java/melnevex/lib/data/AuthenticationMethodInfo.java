/*
 * Reads how a user authenticates from a JSON reply: whether the user is external, a method number
 * and a salt.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationMethodInfo {

	private static final String ISEXTERNALUSER = "IsExternalUser";
	private static final String METHOD = "Method";
	private static final String SALT = "Salt";
	private boolean _isExternal;
	private int _method;
	private String _salt;

	public AuthenticationMethodInfo(JSONObject object) {
		
		// Keys are read in order and errors are ignored, so a missing key leaves its field and
		// every later field at false, 0 or null.
		try {
			_isExternal = object.getBoolean(ISEXTERNALUSER);
			_method = object.getInt(METHOD);
			_salt = object.getString(SALT);
		} catch (JSONException e) {
		}
		
	}
	
	public String getSalt(){
		return _salt;
	}
	public boolean isExternal(){
		return _isExternal;
	}
	public int getMethod(){
		return _method;
	}
	
}
