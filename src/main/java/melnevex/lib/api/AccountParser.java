package melnevex.lib.api;

import melnevex.lib.data.AccountInfo;

public class AccountParser extends JsonConverter {

	public AccountParser() {}
	
	@Override
	protected Object parseCore(org.json.JSONObject json) throws org.json.JSONException {
		return parseAccount(json);
	}

	/**
	 * AccountInfo is built from json.getJSONObject("d"), not from the top-level object passed in.
	 */
	protected AccountInfo parseAccount(org.json.JSONObject json) throws org.json.JSONException {
		org.json.JSONObject dataObject = json.getJSONObject("d");
		return new AccountInfo(dataObject);
	}
}
