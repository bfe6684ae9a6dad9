/*
 * Requests the widget list for one magazine code by posting a map body and converting the reply
 * into WidgetListRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class GetWidgetBackIssueMagazine extends TokenSpiceRequest<WidgetListRequestResult> {

	private String _code;
	
	public GetWidgetBackIssueMagazine(String host,String url,String code) {
		super(host,WidgetListRequestResult.class,url);
	
		_code = code;
	}

	@Override
	public WidgetListRequestResult loadDataFromNetwork() throws Exception {
		
		// The token context is read when the request runs, not when it is built.
		Map<String,Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
		
		Map<String,Object> _args = new HashMap<String,Object>();
		_args.put("tokenContext",tokenContext);
		_args.put("magazineCode",_code);
		_args.put("optionalParams",null);
		// Always asks for the first 50 entries (start 0, length 50); callers cannot change the
		// window.
		_args.put("length",50);
		_args.put("start", 0);
    	return getRestTemplate().postForObject(getUrl(),_args,WidgetListRequestResult.class);
    	
	}

}
