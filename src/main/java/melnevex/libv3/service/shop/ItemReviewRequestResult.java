/*
 * Exposes the ItemReviewInfo under GetItemReviewResult as the result; without that key it is null.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import melnevex.library.BaseResult;

public class ItemReviewRequestResult extends BaseResult<ItemReviewInfo> {

	@SerializedName("GetItemReviewResult")
	private ItemReviewInfo _result ;
	
	@Override
	public ItemReviewInfo getResult() {
		return _result;
	}



}
