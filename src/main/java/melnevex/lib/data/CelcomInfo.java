/*
 * Wraps a server reply's message and numeric result code and sorts the code into a result type.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class CelcomInfo
{
	private String _message;
	private int _resultCode;
	public CelcomInfo(){
		
	}
	public CelcomInfo(JSONObject object){
		_message = object.optString("Message");
		_resultCode = object.optInt("ResultCode", -1);
	}
	
	public String getMessage(){ return _message; }
	public int getResultCode(){ return _resultCode; }
	
	public enum ResultType{
		Success, WaitServer, Fail, NULL
	}
	
	/**
	 * 0 is Success, 200 is WaitServer and 111 is NULL; any other code, including the -1 used when
	 * ResultCode is missing, is Fail.
	 */
	public ResultType isSucces(){
		if(_resultCode == 0)
			return ResultType.Success;
		if(_resultCode == 200)
			return ResultType.WaitServer;
		if(_resultCode == 111)
			return ResultType.NULL;
		return ResultType.Fail;

		
	}
}
