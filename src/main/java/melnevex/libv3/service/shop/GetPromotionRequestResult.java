/*
 * Exposes the list under the GetPromotionInfoResult key as this BaseResult's result.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseResult;

public class GetPromotionRequestResult extends BaseResult<List<GetPromotionInfo>>{

	/**
	 * Starts empty, so a missing key gives an empty list.
	 */
	@SerializedName("GetPromotionInfoResult")
	private List<GetPromotionInfo> _result = new ArrayList<GetPromotionInfo>();
	
	@Override
	public List<GetPromotionInfo> getResult() {
		return _result;
	}

}
