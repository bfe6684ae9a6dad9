package melnevex.lib.data.tk;

import org.data.AccountInfoParser;
import org.data.DataException;

public class MachineInfo {

	public int _id;
	public String _machineId;
	public int _accountId;
	public String _createDate;

	/**
	 * If any get call throws, that field and every later one keep their defaults (0 or null), and
	 * the object is still built.
	 */
	public MachineInfo(AccountInfoParser parser) {
		try {
			_id = parser.getInt("Id");
			_accountId = parser.getInt("AccountId");
			_machineId = parser.getString("MachineId");
			_createDate = parser.getString("CreateDate"); 
		} catch (DataException e) {
			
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
