package melnevex.libv3.service.shop;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseRequestResult;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

@i_2(ignoreUnknown=true)
public class BookPagesRequestResult extends BaseRequestResult<List<BookPageInfo>> {
	
	/**
	 * Starts empty, so getResult() gives an empty list when nothing fills it.
	 */
	@m_2("GetBookPagesResult")
	private List<BookPageInfo> _result = new ArrayList<BookPageInfo>();

	@Override
	public List<BookPageInfo> getResult() {
		return _result;
	}

}
