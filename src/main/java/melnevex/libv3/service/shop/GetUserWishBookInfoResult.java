/*
 * Exposes the WidgetInfo list under the GetUserWishBookInfoResult key as the result; it starts
 * empty, so a missing key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseResult;

public class GetUserWishBookInfoResult  extends BaseResult<List<WidgetInfo>> 
{
	@SerializedName("GetUserWishBookInfoResult")
	private List<WidgetInfo> _result = new ArrayList<WidgetInfo>();
	
	@Override
	public List<WidgetInfo> getResult() {
		return _result;
	}
}
