package melnevex.lib.api;

import melnevex.lib.data.AccountInfo;

public class AccountParser extends JsonConverter {

	public AccountParser() {}
	
	@Override
	protected Object parseCore(org.d.c_2 json) throws org.d.b_2 {
		return parseAccount(json);
	}

	/**
	 * AccountInfo is built from json.f("d"), not from the top-level object passed in.
	 */
	protected AccountInfo parseAccount(org.d.c_2 json) throws org.d.b_2 {
		org.d.c_2 dataObject = json.f("d");
		AccountInfo data = new AccountInfo(dataObject);

		return data;
	}
}
