/*
 * Exposes the ItemChatInfo list under the GetItemMessageResult key as the result; it starts empty,
 * so a missing key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseResult;

public class ItemChatRequestResult extends BaseResult<List<ItemChatInfo>> {

	@SerializedName("GetItemMessageResult")
	private List<ItemChatInfo> _result = new ArrayList<ItemChatInfo>();
	
	@Override
	public List<ItemChatInfo> getResult() {
		return _result;
	}

}
