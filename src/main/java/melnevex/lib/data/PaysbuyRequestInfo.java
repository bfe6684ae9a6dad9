/*
 * Built with the success flag, which never changes; the codes and the message are set afterwards
 * by whoever reads the reply.
 */
package melnevex.lib.data;

/**
 * Reply to a checkout request. The reference code names the payment on the payment page; the
 * error message is null when the reply carries none.
 */
public class PaysbuyRequestInfo {

	private boolean _success;
	private String _approveCode;
	private String _referenceCode;
	private String _errorMessage;

	/**
	 * The reference code and error message stay null until their setters run.
	 */
	public PaysbuyRequestInfo(boolean success) {
		_success = success;
	}

	public boolean isIssucess() {
		return _success;
	}

	public void setApproveCode(String approveCode) {
		_approveCode = approveCode;
	}

	public void setReferrencCode(String referenceCode) {
		_referenceCode = referenceCode;
	}

	public String getRefString() {
		return _referenceCode;
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}
}
