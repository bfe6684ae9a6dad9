/*
 * Collects AsyncRequest objects into success and failure lists and reports each list's size as a
 * count. addSuccessList appends without checking for duplicates, so successCount counts additions
 * rather than distinct requests.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.api.AsyncRequest;

public class RequestContextManagerInfo {

	private List<AsyncRequest<?>> _listRequestFail;
	private List<AsyncRequest<?>> _listRequestSuccess;
	
	public RequestContextManagerInfo() {
		_listRequestFail = new ArrayList<AsyncRequest<?>>();
		_listRequestSuccess = new ArrayList<AsyncRequest<?>>();
	}
	
	public int successCount() {
		return _listRequestSuccess.size();
	}
	
	public int failCount() {
		return _listRequestFail.size();
	}
	
	public void addSuccessList(AsyncRequest<?> request) {
		_listRequestSuccess.add(request);
	}
	
}
