/*
 * Creates a ReserveItemInfo from the whole response object, without unwrapping any key, and
 * returns it as the parse result.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.ReserveItemInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveItemInfoConverter extends JsonConverter<ReserveItemInfo> {
    @Override
    protected ReserveItemInfo parseCore(JSONObject json) throws JSONException {
        return new ReserveItemInfo(json);
    }
}
