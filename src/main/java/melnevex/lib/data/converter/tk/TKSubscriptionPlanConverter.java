/*
 * Maps the whole response object straight to a SubscriptionPlanInfo through its JSON constructor;
 * any "d" key is not unwrapped here.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.SubscriptionPlanInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class TKSubscriptionPlanConverter extends JsonConverter<SubscriptionPlanInfo> {
    @Override
    protected SubscriptionPlanInfo parseCore(JSONObject json) throws JSONException {
        return new SubscriptionPlanInfo(json);
    }
}
