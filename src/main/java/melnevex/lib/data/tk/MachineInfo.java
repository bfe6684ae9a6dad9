/*
 * Builds a machine record from a JSON object and exposes the four values both as public fields and
 * through getters.
 */
package melnevex.lib.data.tk;

import org.json.JSONObject;
import org.json.JSONException;

public class MachineInfo {

	public int _id;
	public String _machineId;
	public int _accountId;
	public String _createDate;

	/**
	 * Keys are read in the order Id, AccountId, MachineId, CreateDate. The first missing or
	 * mistyped key ends parsing, so that field and every later one stay 0 or null.
	 */
	public MachineInfo(JSONObject parser) {
		try {
			_id = parser.getInt("Id");
			_accountId = parser.getInt("AccountId");
			_machineId = parser.getString("MachineId");
			_createDate = parser.getString("CreateDate"); 
		} catch (JSONException e) {
			
		}
	}

	public int getId() {
		return _id;
	}

	public int getAccountId() {
		return _accountId;
	}
	
	public String getMachineId() {
		return _machineId;
	}

	public String getCreateDate() {
		return _createDate;
	}

}
