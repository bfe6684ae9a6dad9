/*
 * Holds the rating summary for one item read from JSON: its id as a string, a review count, an
 * overall float rating and five int fields keyed Rate1 to Rate5, all exposed through read-only
 * getters.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemRatingInfo implements Serializable {

	private static final long serialVersionUID = -3485005947839406498L;
	
	@SerializedName("ItemId")
	private String _itemid;
	
	@SerializedName("NumberOfReview")
	private int _numberofreview;

	@SerializedName("OverallRating")
	private float _overallrating;
	
	/**
	 * Each RateN key maps to its own field; any key absent from the reply reads as 0.
	 */
	@SerializedName("Rate1")
	private int _rate1;
	
	@SerializedName("Rate2")
	private int _rate2;
	
	@SerializedName("Rate3")
	private int _rate3;
	
	@SerializedName("Rate4")
	private int _rate4;
	
	@SerializedName("Rate5")
	private int _rate5;

	public String getItemId() {
		return _itemid;
	}




	public int getNumberOfReview() {
		return _numberofreview;
	}

	public float getOverallRating() {
		return _overallrating;
	}

	public int getRate1() {
		return _rate1;
	}

	public int getRate2() {
		return _rate2;
	}

	public int getRate3() {
		return _rate3;
	}

	public int getRate4() {
		return _rate4;
	}

	public int getRate5() {
		return _rate5;
	}
	
}
