package melnevex.libv3.service.shop;

import com.google.b.a.c_2;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseRequestResult;

public class BookRequestResult extends BaseRequestResult<List<BookInfo>> {
	
	/**
	 * Starts empty, so getResult() yields an empty list when no books are set.
	 */
	@c_2(a = "GetBookInfosResult")
	private List<BookInfo> _result = new ArrayList<BookInfo>();
	
	@Override
	public List<BookInfo> getResult() {
		return _result;
	}
	
}
