/*
 * Holds one price option as read from JSON, with each field named for both Gson and Jackson so
 * either parser can fill it. The getters return the stored values. Three setters let callers
 * change the method, price and price text after parsing. parseToolderPrice copies part of the data
 * into the melnevex.lib.data.PriceInfo type.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson skips unknown JSON fields instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceInfo implements Serializable {

    private static final long serialVersionUID = -5281198538521575557L;
    @SerializedName("Code")
    @JsonProperty(value = "Code")
    private String _code;
    @SerializedName("Currency")
    @JsonProperty(value = "Currency")
    private int _currency;
    @SerializedName("ID")
    @JsonProperty(value = "ID")
    private String _id;
    @SerializedName("InAppID")
    @JsonProperty(value = "InAppID")
    private String _inappid;
    @SerializedName("IsTest")
    @JsonProperty(value = "IsTest")
    private boolean _istest;
    @SerializedName("Method")
    @JsonProperty(value = "Method")
    private String _method;
    /**
     * Stored as a double, separately from PriceText, so setPrice does not change the display text
     * and setPriceText does not change the number.
     */
    @SerializedName("Price")
    @JsonProperty(value = "Price")
    private double _price;
    @SerializedName("PriceText")
    @JsonProperty(value = "PriceText")
    private String _pricetext;
    @SerializedName("PurchaseCode")
    @JsonProperty(value = "PurchaseCode")
    private String _purchasecode;
    @SerializedName("The1CardRewards")
    @JsonProperty(value = "The1CardRewards")
    private int _the1cardrewards;

    /**
     * Only parsing sets this field: neither constructor nor any setter assigns it. Objects built
     * by hand therefore keep it null, and getCurrencyCode returns an empty string for them.
     */
    @SerializedName("CurrencyCode")
    @JsonProperty(value = "CurrencyCode")
    private String _currencycode;

    public PriceInfo() {

    }

    @Override
    public String toString() {
        return "PriceInfo{" +
                "_code='" + _code + '\'' +
                ", _currency=" + _currency +
                ", _id='" + _id + '\'' +
                ", _inappid='" + _inappid + '\'' +
                ", _istest=" + _istest +
                ", _method='" + _method + '\'' +
                ", _price=" + _price +
                ", _pricetext='" + _pricetext + '\'' +
                ", _purchasecode='" + _purchasecode + '\'' +
                ", _the1cardrewards=" + _the1cardrewards +
                '}';
    }

    /**
     * Sets every field except the currency code, which stays null.
     */
    public PriceInfo(String code, int currency, String id, String inAppId, boolean isTest, String method, double price,
                     String priceText, String purchaaseCode, int the1cardrewards) {
        this._code = code;
        this._currency = currency;
        this._id = id;
        this._inappid = inAppId;
        this._istest = isTest;
        this._method = method;
        this._price = price;
        this._pricetext = priceText;
        this._purchasecode = purchaaseCode;
        this._the1cardrewards = the1cardrewards;
    }

    /**
     * Maps a three-letter code to an int: THB to 0, USD to 1, EUR to 2, VND to 3, PHP to 4, and
     * anything else to -1. The match is case-sensitive, so "usd" gives -1, and a null argument
     * throws NullPointerException from the string switch.
     */
    private int convertCurrencyStringToInt(String currency) {
        switch (currency) {
            case "THB":
                return 0; //THB
            case "USD":
                return 1; //USD
            case "EUR":
                return 2; //EUR
            case "VND":
                return 3; //VND
            case "PHP":
                return 4; //PHP
            default:
                return -1;
        }
    }

    public String getCode() {
        return _code;
    }

    public int getCurrency() {
        return _currency;
    }

    /**
     * Returns an empty string instead of null, so callers can compare or concatenate the result
     * without a null check.
     */
    public String getCurrencyCode() {
        if (_currencycode == null) {
            return "";
        }
        return _currencycode;
    }

    public String getID() {
        return _id;
    }

    public String getInAppID() {
        return _inappid;
    }

    public boolean getIsTest() {
        return _istest;
    }

    public String getMethod() {
        return _method;
    }

    public double getPrice() {
        return _price;
    }

    public String getPriceText() {
        return _pricetext;
    }

    public String getPurchaseCode() {
        return _purchasecode;
    }

    public int getThe1CardRewards() {
        return _the1cardrewards;
    }

    public void setMethod(String method) {
        this._method = method;
    }

    public void setPriceText(String pricetext) {
        this._pricetext = pricetext;
    }

    public void setPrice(double price) {
        this._price = price;
    }

    /**
     * Copies the currency, test flag, method, price, price text, purchase code and reward count.
     * The code, ID, in-app ID and currency code are not carried over. Any values set through
     * setMethod, setPrice or setPriceText before this call are the ones copied.
     */
    public melnevex.lib.data.PriceInfo parseToolderPrice() {
        melnevex.lib.data.PriceInfo priceInfo = new melnevex.lib.data.PriceInfo();
        priceInfo.setCurrency(_currency);
        priceInfo.setIsTest(_istest);
        priceInfo.setMethod(_method);
        priceInfo.setPrice(_price);
        priceInfo.setPriceText(_pricetext);
        priceInfo.setPurchaseCode(_purchasecode);
        priceInfo.setThe1CardReward(_the1cardrewards);
        return priceInfo;
    }
}
