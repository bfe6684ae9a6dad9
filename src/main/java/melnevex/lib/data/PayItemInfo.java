/*
 * A value object filled once by its constructor and read through getters; nothing changes it
 * afterwards.
 */
package melnevex.lib.data;

/**
 * One entry of a payment: the purchase code, how many issues it covers and its product type
 * ("Book" or "Subscribe").
 */
public class PayItemInfo {

	private String _code;
	private int _issueCount;
	private String _productType;

	/**
	 * issueCount is stored as given, with no range check.
	 */
	public PayItemInfo(String code, int issueCount, String productType) {
		_code = code;
		_issueCount = issueCount;
		_productType = productType;
	}

	public String getCode() {
		return _code;
	}

	public int getIssueCount() {
		return _issueCount;
	}

	public String getProductType() {
		return _productType;
	}
}
