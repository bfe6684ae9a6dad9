package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.SubscriptionPlanInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class TKSubscriptionPlanConverter extends JsonConverter<SubscriptionPlanInfo> {
    @Override
    protected SubscriptionPlanInfo parseCore(c_2 json) throws b_2 {
        // The whole object goes to the constructor; no "d" step here.
        return new SubscriptionPlanInfo(json);
    }
}
