/*
 * Asks for the URL of one item by posting the token context, an item type name and the item code,
 * then converts the reply to ItemUrlResponse.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.v3.service.ItemUrlResponse;

public class ObGetItemUrl  extends TokenSpiceRequest<ItemUrlResponse> {

	 /**
	  * Only compared against 2; it never leaves this class as a number.
	  */
	 private int _itemType;
	 private String _itemCode;
	 
	public ObGetItemUrl(String host,String url,int itemType,String itemCode) {
		super(host, ItemUrlResponse.class, url);
		_itemCode = itemCode;
		 _itemType = itemType;
	}

	@Override
	public ItemUrlResponse loadDataFromNetwork() throws Exception {
		 Map<String,Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
	
		 Map<String,Object> _args = new HashMap<String,Object>();
		 
		 _args.put("tokenContext",tokenContext);
		  // item type 2 is a magazine, anything else is sent as a book
		  if(_itemType == 2)
			  _args.put("itemType","Magazine");
		  else
			  _args.put("itemType","Book");
		  
		 // For example, itemType 2 sends Magazine while 1 or 3 both send Book, and the code is
		 // passed through unchanged.
		 _args.put("itemCode", _itemCode);
	    
		 return getRestTemplate().postForObject(getUrl(),_args,ItemUrlResponse.class);
	}

}
