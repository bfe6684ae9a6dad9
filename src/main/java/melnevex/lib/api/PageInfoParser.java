/*
 * JSON converter that turns the whole parsed response object into a PageInfo through its
 * constructor; subclasses can override parsePage.
 */
package melnevex.lib.api;

import melnevex.lib.data.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfoParser extends JsonConverter {

	@Override
	protected Object parseCore(JSONObject entity) throws JSONException {
		return parsePage(entity);
	}

	protected PageInfo parsePage(JSONObject entity) throws JSONException {
		return new PageInfo(entity);
	}


}
