/*
 * Holds one subscription offer and converts it to and from JSON. The JSON constructor requires the
 * code, description and issue count, and passes the Prices array to PriceParser to build a
 * PricesList. It treats the promotion deal amount and name as optional. parseToJson writes the
 * same keys back, rebuilding Prices from each PriceInfo's own JSON.
 */
package melnevex.lib.data;

import java.util.List;

import melnevex.lib.api.JsonConvertException;
import melnevex.lib.api.PriceParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfo {

	private static final String CODE = "Code";
	private static final String PRICES = "Prices";
	private static final String PRICEINFO = "PriceInfo";
	private static final String DESCRIPTION = "Description";
	private static final String ISSUEAMOUNT = "IssueAmount";
	private static final String DEALAMOUNT = "PromoIssueAmount";
	private static final String PROMOTION_NAME = "PromotionString";

	private String _code;
	private PricesList _prices;
	private String _description;
	private int _issueAmount;
	private int _dealAmount;
	private String _promotionName;

	public SubscriptionInfo() {

	}

	/**
	 * Throws JSONException when Code, Description or IssueAmount is missing. A missing Prices key,
	 * or a JsonConvertException from the parser, leaves _prices null. PromoIssueAmount defaults to
	 * 0 and PromotionString to an empty string.
	 */
	public SubscriptionInfo(JSONObject jsonData) throws JSONException {
		this._code = jsonData.getString(CODE);
		if (jsonData.has(PRICES)) {
			PriceParser parser = new PriceParser();
			try {
				// The parser receives the whole object as text plus the key to read, not just the
				// array.
				this._prices = new PricesList(parser.parseArray(jsonData.toString(), PRICES));
			} catch (JsonConvertException e) {
				e.printStackTrace();
			}
		}
		this._description = jsonData.getString(DESCRIPTION);
		this._issueAmount = jsonData.getInt(ISSUEAMOUNT);
		this._dealAmount = jsonData.optInt(DEALAMOUNT);
		this._promotionName = jsonData.optString(PROMOTION_NAME);
	}

	public int getIssueAmount() {
		return this._issueAmount;
	}

	public String getDescription() {
		return this._description;
	}

	public PricesList getPrices() {
		return _prices;
	}

	public String getSubScriptionCode() {
		return this._code;
	}

	public int getDealAmount() {
		return this._dealAmount;
	}

	/**
	 * Always writes a Prices array, which is empty when _prices is null. A JSONException is
	 * swallowed and the partial object is returned.
	 */
	public JSONObject parseToJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put(CODE, _code);
			JSONArray jsonArr = new JSONArray();
			if (_prices != null) {
				List<PriceInfo> listPrice = _prices.getAllPrice();
				int size = listPrice.size();
				for (int loop = 0; loop < size; loop++) {
					jsonArr.put(listPrice.get(loop).parseToJson());
				}
			}
			jsonData.put(PRICES, jsonArr);
			jsonData.put(DESCRIPTION, _description);
			jsonData.put(ISSUEAMOUNT, _issueAmount);
			jsonData.put(DEALAMOUNT, _dealAmount);
			jsonData.put(PROMOTION_NAME, _promotionName);
		} catch (JSONException je) {

		}
		return jsonData;
	}

	public void setCode(String code) {
		this._code = code;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public void setIssueAmout(int amount) {
		this._issueAmount = amount;
	}

	public void setDealAmount(int amount) {
		this._dealAmount = amount;
	}

	public void setPromotionName(String promotionName) {
		this._promotionName = promotionName;
	}

}
