/*
 * Builds a TKResultInfo from the full response object by passing it to that class's constructor
 * and returns it.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.TKResultInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class TkResultInfoConverter extends JsonConverter<TKResultInfo> {
    @Override
    protected TKResultInfo parseCore(JSONObject json) throws JSONException {
        return new TKResultInfo(json);
    }
}
