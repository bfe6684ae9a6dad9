package melnevex.lib.data.converter;

import melnevex.lib.data.BuquPaymentInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class BuqoJsonConverter extends JsonConverter<BuquPaymentInfo> {
    @Override
    protected BuquPaymentInfo parseCore(c_2 json) throws b_2 {
        // The whole object is passed as is, with no "d" step.
        BuquPaymentInfo buqoObj = new BuquPaymentInfo(json);
        return buqoObj;
    }
}
