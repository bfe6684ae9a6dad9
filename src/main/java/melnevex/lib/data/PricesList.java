/*
 * Holds the prices offered for one item and picks among them. The currency and the two paid
 * methods are static, so every list shares them. Most queries count an entry only when it is not a
 * test price, its currency equals the current one (unless ignoreCurrency was called) and its
 * method matches. getLowestPrice() with no argument uses the static currency.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.api.UserDataLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class PricesList {
	public static int _currency;
	public static final String METHOD_FREE = "FREE";
	public static String _method1 = "WEB_TH";
	public static String _method2 = "AIS";
	private List<PriceInfo> _listPriceInfo = new ArrayList<PriceInfo>();
	/**
	 * Global switch that callers read through isCalculateSavePrice; disableSavePrice turns it off
	 * and nothing here turns it back on.
	 */
	static private boolean _isCalculateSavePrice = true;
	static public boolean isCalculateSavePrice() {
		return _isCalculateSavePrice;
	}
	static public void disableSavePrice() {
		_isCalculateSavePrice = false;
	}
	/**
	 * Replaces the whole list with a new one that holds only pInfo.
	 */
	public void setPInfo( PriceInfo pInfo) {
		List<PriceInfo> listPriceInfo = new ArrayList<PriceInfo>();
		listPriceInfo.add(pInfo);
		_listPriceInfo = listPriceInfo;
	}
	
	public List<PriceInfo> getPInfo(){
		return _listPriceInfo;
	}
	/**
	 * One-way global switch: after ignoreCurrency is called, every currency check in this class
	 * passes.
	 */
	static private boolean _isIgnoreCurrency = false;
	static public void ignoreCurrency() {
		_isIgnoreCurrency = true;
	}
	public PricesList() {
		
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes made through either reference are
	 * shared.
	 */
	public PricesList( List<PriceInfo> listPriceInfo) {
		_listPriceInfo = listPriceInfo;
	}

	public List<PriceInfo> getAllPrice(){
		return _listPriceInfo;
	}
	
	/**
	 * An entry that fails to parse is printed and skipped, so the list can be shorter than the
	 * array.
	 */
	public PricesList(JSONArray listPriceInfoObj) {
		_listPriceInfo = new ArrayList<PriceInfo>();
		for (int i=0; i < listPriceInfoObj.length(); i++) {
			try {
				_listPriceInfo.add(new PriceInfo(listPriceInfoObj.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONArray parseToJson() throws JSONException {
		JSONArray jArr = new JSONArray();
		for (int i=0; i < _listPriceInfo.size(); i++) {
			jArr.put(i, _listPriceInfo.get(i).parseToJson());
		}
		return jArr;
	}
	
	/**
	 * Returns the qualifying paid entry with the largest price for the given currency, or null if
	 * none qualifies. Only a strictly greater price replaces the current pick, so among equal
	 * prices the first one wins.
	 */
	public PriceInfo getHigherPrice(int currency) {
		if (_listPriceInfo == null) {
			return null;
		}
		PriceInfo higherPrice = null;
		
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			PriceInfo p = _listPriceInfo.get(i);
			// ignore if test price
			if (p.IsTest()) {
				continue;
			}
			if (_isIgnoreCurrency || p.getCurrency() == currency) {
				if (p.getMethod().equals(_method1) || p.getMethod().equals(_method2)) {
					if (higherPrice != null) {
						if (p.getPrice() > higherPrice.getPrice()) {
							higherPrice = _listPriceInfo.get(i);
						}
					} else {
						higherPrice = _listPriceInfo.get(i);
					}
				}
			}
		}
		return higherPrice;
	}
	
	public PriceInfo getLowestPrice() {
		return getLowestPrice(_currency);
	}
	/**
	 * Mirrors getHigherPrice with a strictly-smaller test; for example, prices 30, 20, 20 select
	 * the first 20.
	 */
	public PriceInfo getLowestPrice(int currency) {
		if (_listPriceInfo == null) {
			return null;
		}
		PriceInfo lowerPrice = null;
		
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			 
			PriceInfo priceInfo = _listPriceInfo.get(i);
			// ignore if test price
			if (priceInfo.IsTest()) {
				continue;
			}

			if (_isIgnoreCurrency || priceInfo.getCurrency() == currency) {

				if (priceInfo.getMethod().equals(_method1) ||
						priceInfo.getMethod().equals(_method2)) {

					if (lowerPrice != null) {

						if (priceInfo.getPrice() < lowerPrice.getPrice()) {
							lowerPrice = _listPriceInfo.get(i);
						}
					} else {
						lowerPrice = _listPriceInfo.get(i);
					}
				}
			}
		}
		return lowerPrice;
	}
	
	/**
	 * Each qualifying price is compared only with the current head: a cheaper one goes to the
	 * front, and any other is appended. The head is therefore the cheapest, but the rest keep no
	 * order; prices 50, 30, 40 give 30, 50, 40.
	 */
	public List<PriceInfo> getAllPriceByMethod() {
		if (_listPriceInfo == null) {
			return null;
		}
		List<PriceInfo> listPrices = new ArrayList<PriceInfo>();
			
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			 
			PriceInfo priceInfo = _listPriceInfo.get(i);
			// ignore if test price
			if (priceInfo.IsTest()) {
				continue;
			}
			if (_isIgnoreCurrency || priceInfo.getCurrency() == _currency) {
				if (priceInfo.getMethod().equals(_method1) || priceInfo.getMethod().equals(_method2)) {
					if (listPrices.size() > 0) {
						if (listPrices.get(0).getPrice() > priceInfo.getPrice()) {
							listPrices.add(0, priceInfo);
						} else {
							listPrices.add(priceInfo);
						}
					} else {
						listPrices.add(priceInfo);
					}
				}
			}
		}
		return listPrices;
	}
	
	/**
	 * Filters on the given method instead of the two paid ones, and orders results the same way as
	 * getAllPriceByMethod. Test prices are included only when the user data loader reports a
	 * logged-in user.
	 */
	public List<PriceInfo> getListPriceByMethod(UserDataLoader userdataloader, 
			String method) {
		if (_listPriceInfo == null) {
			return null;
		}
		List<PriceInfo> listPrices = new ArrayList<PriceInfo>();
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			PriceInfo priceInfo = _listPriceInfo.get(i);
			// limit only if test price
			if (priceInfo.IsTest() && !userdataloader.isLoggedIn()) {
				continue;
			}
			if (_isIgnoreCurrency || priceInfo.getCurrency() == _currency) {
				if (priceInfo.getMethod().equals(method)) {
					if (listPrices.size() > 0) {
						if (listPrices.get(0).getPrice() > priceInfo.getPrice()) {
							listPrices.add(0, priceInfo);
						} else {
							listPrices.add(priceInfo);
						}
					} else {
						listPrices.add(priceInfo);
					}
				}
				
			}
		}
		return listPrices;
	}
	
	/**
	 * Returns the first non-test entry in the current currency whose method equals the argument,
	 * or null if there is none.
	 */
	public PriceInfo getPriceByMethod(String method) {
		PriceInfo tmpPrice = null;
		if (_listPriceInfo == null) {
			return null;
		}
			
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			 
			PriceInfo priceInfo = _listPriceInfo.get(i);
			// ignore if test price
			if (priceInfo.IsTest()) {
				continue;
			}
			if (_isIgnoreCurrency || priceInfo.getCurrency() == _currency) {
				if (priceInfo.getMethod().equals(method)) {
					tmpPrice = priceInfo;
					break;
				}
			}
		}
		return tmpPrice;
	}	
	
	/**
	 * Returns true as soon as any non-test entry in the current currency uses the FREE method; a
	 * null list gives false.
	 */
	public boolean isFree() {
		if (_listPriceInfo == null) {
			return false;
		}
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			PriceInfo priceInfo = _listPriceInfo.get(i);
			// ignore if test price
			if (priceInfo.IsTest()) {
				continue;
			}
			if (priceInfo.IsTest()) {
				continue;
			}
			if (_isIgnoreCurrency || priceInfo.getCurrency() == _currency) {
				if (priceInfo.getMethod().equals(METHOD_FREE)) {
					return true;
				}
			}
		}
		return false;
	}
}
