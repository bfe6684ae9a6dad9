/*
 * Hands the full response object to the BorrowHistoryInfo constructor and returns the new
 * instance; no key is unwrapped first.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.BorrowHistoryInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class BorrowHistoryConverter extends JsonConverter<BorrowHistoryInfo> {
    @Override
    protected BorrowHistoryInfo parseCore(JSONObject json) throws JSONException {
        return new BorrowHistoryInfo(json);
    }
}
