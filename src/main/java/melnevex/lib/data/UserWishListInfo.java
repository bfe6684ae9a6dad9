/*
 * Wraps a server reply with a type tag, result code, message, two attachment strings and an
 * IsFollow flag. All reads go through opt calls, so a reply missing any key still builds, using an
 * empty string, 0 or false instead.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class UserWishListInfo {
	private static final String __type = "__type";
	private static final String ResultCode = "ResultCode";
	private static final String Message = "Message";
	private static final String AttachData = "AttachData";
	private static final String AttachData2 = "AttachData2";
	private static final String IsFollow = "IsFollow";

	private String _type;
	private String _message;
	private int _resultcode;
	private String _attachdata;
	private String _attachdata2;
	private boolean _isfollow;

	/**
	 * Values of the wrong kind also fall back rather than throwing: a non-numeric ResultCode gives
	 * 0.
	 */
	public UserWishListInfo(JSONObject jsonData) {
		this._type = jsonData.optString(__type);
		this._resultcode = jsonData.optInt(ResultCode);
		this._message = jsonData.optString(Message);
		this._attachdata = jsonData.optString(AttachData);
		this._attachdata2 = jsonData.optString(AttachData2);
		this._isfollow = jsonData.optBoolean(IsFollow);
	}

	public String getType() {
		return this._type;
	}

	public int getResultCode() {
		return this._resultcode;
	}

	public String getMessage() {
		return this._message;
	}

	public String getAttachData() {
		return this._attachdata;
	}

	public String getAttachData2() {
		return this._attachdata2;
	}

	public boolean getIsFollow() {
		return this._isfollow;
	}

}
