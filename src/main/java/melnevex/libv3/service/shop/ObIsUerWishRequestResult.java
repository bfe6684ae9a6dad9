/*
 * A Gson reply model with two flags, one for each wish list call.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the shop's IsUserWishBook and IsUserWishmagazine calls: whether the item is on the
 * user's wish list. Each call fills the field named after it.
 */
public class ObIsUerWishRequestResult {

	/**
	 * Gson leaves a flag whose key the reply lacks at false, which reads the same as "not on the
	 * list".
	 */
	@SerializedName("IsUserWishBookResult")
	private boolean resultBook;

	@SerializedName("IsUserWishmagazineResult")
	private boolean resultMagazine;

	public boolean getResultBook() {
		return resultBook;
	}

	public boolean getResultMagazine() {
		return resultMagazine;
	}
}
