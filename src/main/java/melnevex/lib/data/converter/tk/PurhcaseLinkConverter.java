package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.PurchaseLinkInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class PurhcaseLinkConverter extends JsonConverter<PurchaseLinkInfo> {

    @Override
    protected PurchaseLinkInfo parseCore(JSONObject json) throws JSONException {
        // A JSONException from f("d") is not caught and reaches the caller.
        JSONObject purchase = json.getJSONObject("d");
        return new PurchaseLinkInfo(purchase);
    }
}
