/*
 * Requests a window of related items for one book code and converts the reply to
 * ListBookRelateResult. The constructor sets token version 2 and an authorize token taken from the
 * session's user path. The request then posts start, length, book code and token context through
 * getCustomHeaderRest() instead of the plain template the sibling requests use.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObDetailBookRelatedRequest extends TokenSpiceRequest<ListBookRelateResult> {

	private String mBookCode;
	private int mStart;
	private int mLength;
	
	public ObDetailBookRelatedRequest(String host, String url,String mBookCode,
			int mStart,int mLength) {
		super(host, ListBookRelateResult.class, url);
		
		this.setTokenVersion(2);
		this.mStart = mStart;
		this.mLength = mLength;
		this.mBookCode = mBookCode;
		setAuthorzieToken(SessionManager.getInstance().getUserPath());
	}

	@Override
	public ListBookRelateResult loadDataFromNetwork() throws Exception {
		
		Map<String,Object> _args = new HashMap<String,Object>();
		_args.put("tokenContext", ObServiceContext.getInstance().getDataTokenContext());
		_args.put("start",mStart);
		_args.put("length",mLength);
		_args.put("bookCode",mBookCode);
		return  getCustomHeaderRest().postForObject(getUrl(), _args, ListBookRelateResult.class);
	}
	
}
