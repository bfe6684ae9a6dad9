/*
 * Requests book information for a list of codes by posting a map with the current token context
 * and the codes, then converts the reply to BookRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObBookInfoRequest extends TokenSpiceRequest<BookRequestResult> {

	private List<String> _itemCode;
	
	public ObBookInfoRequest(String host, String url,List<String> itemCode) {
		super(host, BookRequestResult.class, url);
		_itemCode = itemCode;
	}

	@Override
	public BookRequestResult loadDataFromNetwork() throws Exception {
		Map<String,Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
		Map<String,Object> _args = new HashMap<String,Object>();
		_args.put("tokenContext",tokenContext);
		// The list is turned into an array when the request runs; an empty list sends an empty
		// array.
		_args.put("bookCodes", _itemCode.toArray());
    	return getRestTemplate().postForObject(getUrl(),_args,BookRequestResult.class);
    	
	}
}
