/*
 * Passes the whole response object, not a "d" part, to the BuquPaymentInfo constructor and returns
 * the result.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.BuquPaymentInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class BuqoJsonConverter extends JsonConverter<BuquPaymentInfo> {
    @Override
    protected BuquPaymentInfo parseCore(JSONObject json) throws JSONException {
        return new BuquPaymentInfo(json);
    }
}
