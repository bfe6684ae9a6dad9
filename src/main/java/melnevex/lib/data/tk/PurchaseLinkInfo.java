/*
 * Carries the outcome of a purchase-link request parsed from JSON: a success flag, two codes and
 * an error message.
 */
package melnevex.lib.data.tk;

import org.json.JSONObject;

public class PurchaseLinkInfo {

	private final static String SUCCESS = "Success";
	private boolean _isSuccess;
	private final static String REFERRENCE_CODE = "ReferencCode";
	private String _referenceCode;
	private final static String APPROVE_CODE = "ApproveCode";
	private String _approveCode;
	private final static String ERROR_MESSAGE = "ErrorMessage";
	private String _errorMessage;

	/**
	 * Leaves every field at its Java default, false for the flag and null for the strings.
	 */
	public PurchaseLinkInfo() {

	}

	/**
	 * Uses only opt reads, so no key is required and nothing throws. An absent Success gives
	 * false, and an absent string key gives an empty string.
	 */
	public PurchaseLinkInfo(JSONObject parser) {
		_isSuccess = parser.optBoolean(SUCCESS);
		_referenceCode = parser.optString(REFERRENCE_CODE);
		_approveCode = parser.optString(APPROVE_CODE);
		_errorMessage = parser.optString(ERROR_MESSAGE);
	}

	public boolean isSuccess() {
		return _isSuccess;
	}

	public String getReferrenceCode() {
		return _referenceCode;
	}

	public String getApproveCode() {
		return _approveCode;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

}
