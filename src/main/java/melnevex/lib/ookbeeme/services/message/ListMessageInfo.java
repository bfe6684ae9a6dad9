/*
 * Holds the message list that Gson fills from a JSON "items" array.
 */
package melnevex.lib.ookbeeme.services.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListMessageInfo {
	/**
	 * The list starts empty, so a reply without "items" gives an empty list rather than null. The
	 * setter can still store null.
	 */
	@SerializedName("items")
	private List<MessageInfo> _list = new ArrayList<MessageInfo>();

	public void setList(List<MessageInfo> i_list) {
		_list = i_list;
	}

	public List<MessageInfo> getList() {
		return _list;
	}
}
