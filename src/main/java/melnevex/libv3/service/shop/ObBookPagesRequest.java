/*
 * Requests the pages for one code by posting it under magazineIssueCode with the token context,
 * then converts the reply to BookPagesRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObBookPagesRequest extends TokenSpiceRequest<BookPagesRequestResult> {

	private String _itemCode;
	
	public ObBookPagesRequest(String host,String url,String code) {
		super(host, BookPagesRequestResult.class, url);
		_itemCode = code;
	}

	@Override
	public BookPagesRequestResult loadDataFromNetwork() throws Exception {
		// Fetched at run time, so a token context changed after construction is still used.
		Map<String,Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
		Map<String,Object> _args = new HashMap<String,Object>();
		_args.put("tokenContext",tokenContext);
		_args.put("magazineIssueCode", _itemCode);
    	return getRestTemplate().postForObject(getUrl(),_args,BookPagesRequestResult.class);
	}
}
