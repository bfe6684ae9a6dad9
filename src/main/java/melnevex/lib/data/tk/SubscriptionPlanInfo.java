/*
 * Describes one subscription plan parsed from JSON, including a PricesList built from the plan's
 * Prices array.
 */
package melnevex.lib.data.tk;

import melnevex.lib.data.PricesList;

import org.json.JSONObject;
import org.json.JSONException;

public class SubscriptionPlanInfo {

	private String _code;
	private PricesList _prices;
	private String _planName;
	private String _description;
	private int _issueAmount;
	private int _autoRenewalPeriod;
	private int _promoIssueAmount;
	private String _promotionString;
	private int _dayCount;

	/**
	 * Reads the keys in a fixed order. A missing or mistyped key prints a stack trace and leaves
	 * that field and every later one at null or 0. Because Prices is read second, a plan without a
	 * Prices array also has no name, description, counts, promotion text or day count.
	 */
	public SubscriptionPlanInfo(JSONObject parser) {
		try {
			_code = parser.getString("Code");
			// If Prices is absent or not an array, getJSONArray throws before any PricesList is
			// built, so getPrices returns null.
			_prices = new PricesList(parser.getJSONArray("Prices"));
			_planName = parser.getString("PlanName");
			_description = parser.getString("Description");
			_issueAmount = parser.getInt("IssueAmount");
			_autoRenewalPeriod = parser.getInt("AutoRenewalPeriod");
			_promoIssueAmount = parser.getInt("PromoIssueAmount");
			_promotionString = parser.getString("PromotionString");
			_dayCount = parser.getInt("DayCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCode() {
		return _code;
	}

	public PricesList getPrices() {
		return _prices;
	}

	public String getPlanName() {
		return _planName;
	}

	public String getDescription() {
		return _description;
	}

	public int getIssueAmount() {
		return _issueAmount;
	}

	public int getAutoRenewalPrice() {
		return _autoRenewalPeriod;
	}

	public int getPromoIssueAmount() {
		return _promoIssueAmount;
	}

	public String getPromotionText() {
		return _promotionString;
	}

	public int getDayCount() {
		return _dayCount;
	}
}
