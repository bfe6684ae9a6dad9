package melnevex.lib.data.converter;

import melnevex.lib.data.PromotionHardActivateInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class PromotionHardActivateConverter extends JsonConverter<PromotionHardActivateInfo> {
    @Override
    protected PromotionHardActivateInfo parseCore(c_2 json) throws b_2 {
        // A b_2 from f("d") is not caught here and reaches the caller.
        c_2 profileJson = json.f("d");
        return new PromotionHardActivateInfo(profileJson);
    }
}
