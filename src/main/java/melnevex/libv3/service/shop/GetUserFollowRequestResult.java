/*
 * Exposes the follow entries under the GetUserFollowInfoResult key as this BaseResult's result.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseResult;

public class GetUserFollowRequestResult extends BaseResult<List<GetUserFollowInfo>> {

	/**
	 * Starts empty, so a missing key gives an empty list.
	 */
	@SerializedName("GetUserFollowInfoResult")
	private List<GetUserFollowInfo> _result = new ArrayList<GetUserFollowInfo>();
	
	@Override
	public List<GetUserFollowInfo> getResult() {
		return _result;
	}



}
