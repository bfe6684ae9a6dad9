/*
 * Describes one purchasable price: amount, currency code, display text, payment method, purchase
 * code, reward points and a test flag. parseToJson writes the same keys the JSON constructor
 * reads, so an object survives that round trip. A static switch shared by every instance can raise
 * small prices during parsing.
 */
package melnevex.lib.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo implements Serializable{
	
	private static final String PURCHASECODE = "PurchaseCode";
	private static final String PRICETEXT = "PriceText";
	private static final String PRICES = "Price";
	private static final String CURRENCY = "Currency";
	private static final String THE1CARDREWARDS = "The1CardRewards";
	private static final String METHOD = "Method";
	private static final String ISTEST = "IsTest";
	private String _priceText;
	private int _currency;
	private double _price;
	private String _method;
	private String _purchaseCode;
	private int _the1cardRewards;
	private boolean _isTest;
	/**
	 * Shared by all instances and only ever set to true; it affects objects built after
	 * enableMinPrice is called, never ones already parsed.
	 */
	static private boolean _fixMinPrice;
	static public void enableMinPrice() {
		_fixMinPrice = true;
	}
	static public boolean isFixPrice() {
		return _fixMinPrice;
	}
	public PriceInfo() {
		
	}
	
	/**
	 * Currency, Price, PriceText, Method and PurchaseCode are required and throw JSONException
	 * when missing; The1CardRewards defaults to 0 and IsTest to false.
	 */
	public PriceInfo(JSONObject objinfo) throws JSONException {
		_currency = objinfo.getInt(CURRENCY);
		_price = objinfo.getDouble(PRICES);
		_priceText = objinfo.getString(PRICETEXT);
		// With the switch on, a price strictly between 0 and 1 is raised: 0.49 becomes 1.0 with
		// the text "$1.00", while 0 and 1.0 pass unchanged.
		if ( _fixMinPrice && _price < 1.0 && _price > 0.0) {
			_price = 1.0;
			_priceText = "$1.00";
		}
		_method = objinfo.getString(METHOD);
		_purchaseCode = objinfo.getString(PURCHASECODE);
		_the1cardRewards = objinfo.optInt(THE1CARDREWARDS);
		_isTest = objinfo.optBoolean(ISTEST, false);
	}
	
	public void setPriceText(String priceText) {
		_priceText = priceText;
	}
	/**
	 * A price of exactly 0 always shows as "Free", whatever text is stored.
	 */
	public String getPriceText() {
		if (_price == 0)
			return "Free";

		return _priceText;
	}
	public void setPrice(double price) {
		_price = price;
	}
	public double getPrice() {
		return _price;
	}
	public void setCurrency(int currency) {
		_currency = currency;
	}
	public int getCurrency() {
		return _currency;
	}
	public void setPurchaseCode(String purchaseCode) {
		_purchaseCode = purchaseCode;
	}
	public String getPurchaseCode() {
		return _purchaseCode;
	}
	
	public void setIsTest( boolean b){
		_isTest = b;
	}
	public boolean IsTest(){
		return _isTest;
	}
	
	/**
	 * A JSONException from put is ignored, and the object is returned with whatever keys were
	 * already added.
	 */
	public JSONObject parseToJson() {
		JSONObject objInfo = new JSONObject();
		try {
			objInfo.put(CURRENCY, _currency);
			objInfo.put(PRICES, _price);
			objInfo.put(PRICETEXT, _priceText);
			objInfo.put(METHOD, _method);
			objInfo.put(PURCHASECODE, _purchaseCode);
			objInfo.put(THE1CARDREWARDS, _the1cardRewards);
			objInfo.put(ISTEST, _isTest);
		} catch (JSONException e) {

		}
		return objInfo;
	}
	
	public void setMethod(String method) {
		_method = method;
	}
	public String getMethod(){
		return _method;
	}
	public void setThe1CardReward(int the1CardRewards) {
		_the1cardRewards = the1CardRewards;
	}
	public int getThe1CardReward() {
		return _the1cardRewards;
	}
}
