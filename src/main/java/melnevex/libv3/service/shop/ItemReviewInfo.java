/*
 * Holds one page of reviews: paging values keyed length, start and totalReviewAvailable, plus the
 * ReviewsItem list under Reviews.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemReviewInfo implements Serializable {

	private static final long serialVersionUID = -4451170163473309248L;
	
	
	@SerializedName("length")
	private int _length;
	
	@SerializedName("start")
	private int _start;
	
	@SerializedName("totalReviewAvailable")
	private int _totalReviewAvailable;
	
	@SerializedName("Reviews")
	private List<ReviewsItem> _reviewsitem = new ArrayList<ReviewsItem>();
	


	public int getlength() {
		return _length;
	}

	public int getStart() {
		return _start;
	}

	public int getTotalReviewAvailable() {
		return _totalReviewAvailable;
	}

	/**
	 * Returns the field itself, not a copy, so changes a caller makes show up in this object.
	 */
	public List<ReviewsItem> getSublistReviewsInfo() {
		return _reviewsitem;
	}



	

	
	
}
