/*
 * Exposes the BookInfo list under GetMagazineIssueInfosResult as the result; it starts empty, so a
 * missing key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseResult;

public class MagazineIssueRequestResult extends BaseResult<List<BookInfo>> {

	@SerializedName("GetMagazineIssueInfosResult")
	private List<BookInfo> _result = new ArrayList<BookInfo>();
	
	@Override
	public List<BookInfo> getResult() {
		return _result;
	}
	

	
}
