/*
 * Wraps one ItemRatingInfo under GetItemRatingResult; the result is null when the key is missing.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

public class ItemRatingRequestResult {

	@SerializedName("GetItemRatingResult")
	private ItemRatingInfo mResult;

	public ItemRatingInfo getResult() {
		return mResult;
	}

}
