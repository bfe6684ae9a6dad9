/*
 * Holds one reserved item parsed from a JSON object, with getters for the claim, queue and
 * catalogue details.
 */
package melnevex.lib.data.tk;

import org.json.JSONObject;
import org.json.JSONException;

public class ReserveItemInfo {

	private String _itemCode;
	private String _bookCode;
	private String _name;
	private String _description;
	private String _coverUrl;
	private String _isbn;
	private String _reserveDate;
	private String _claimValidDate;
	private String _remainingPeople;
	private boolean _isClamable;
	private String _itemType;

	/**
	 * Every key is required and read in sequence. The first one that is missing or of the wrong
	 * type throws, the exception is swallowed, and that field plus all after it keep null or
	 * false. For example, an object lacking Description keeps item code, book code and name, but
	 * has null for cover URL, ISBN, both dates and RemainingPeople.
	 */
	public ReserveItemInfo(JSONObject parser) {
		try {
			_itemCode = parser.getString("ItemCode");
			_bookCode = parser.getString("BookCode");
			_name = parser.getString("Name");
			_description = parser.getString("Description");
			_coverUrl = parser.getString("CoverUrl");
			_isbn = parser.getString("ISBN");
			_reserveDate = parser.getString("ReserveDate");
			_claimValidDate = parser.getString("ClaimValidDate");
			_remainingPeople = parser.getString("RemainingPeople");
			// getBoolean accepts a JSON boolean or the strings "true" or "false"; any other value
			// throws and leaves this and ItemType unset.
			_isClamable = parser.getBoolean("IsClaimable");
			_itemType = parser.getString("ItemType");
		} catch (JSONException e) {

		}
	}

	public String getClaimValidDate() {
		return _claimValidDate;
	}

	public String getRemainingPeople() {
		return _remainingPeople;
	}
	
	public String getItemCode() {
		return _itemCode;
	}

	public String getBookCode() {
		return _bookCode;
	}

	public String getName() {
		return _name;
	}

	public String getDescription() {
		return _description;
	}

	public String getCoverUrl() {
		return _coverUrl;
	}

	public String getISBN() {
		return _isbn;
	}

	public String getReserveDate() {
		return _reserveDate;
	}

}
