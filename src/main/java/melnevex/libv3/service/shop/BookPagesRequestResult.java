/*
 * Exposes the page list that Jackson reads from the GetBookPagesResult key through the
 * BaseRequestResult contract. Because the list starts empty, a response without that key yields an
 * empty list.
 */
package melnevex.libv3.service.shop;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseRequestResult;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BookPagesRequestResult extends BaseRequestResult<List<BookPageInfo>> {
	
	@JsonProperty("GetBookPagesResult")
	private List<BookPageInfo> _result = new ArrayList<BookPageInfo>();

	@Override
	public List<BookPageInfo> getResult() {
		return _result;
	}

}
