/*
 * Holds the BookInfo list that Gson reads from the GetBookInfosResult key and returns it through
 * getResult. The list starts empty before deserialization.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseRequestResult;

public class BookRequestResult extends BaseRequestResult<List<BookInfo>> {
	
	@SerializedName("GetBookInfosResult")
	private List<BookInfo> _result = new ArrayList<BookInfo>();
	
	@Override
	public List<BookInfo> getResult() {
		return _result;
	}
	
}
