package melnevex.lib.data.converter;

import melnevex.lib.data.PaymentCelcomQueryInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class PaymentCelcomQueryConverter extends JsonConverter<PaymentCelcomQueryInfo> {
    @Override
    protected PaymentCelcomQueryInfo parseCore(c_2 json) throws b_2 {
        PaymentCelcomQueryInfo paymentCelcomQueryInfo = null;
        // The "d" check only picks the constructor; the whole object, not the "d" part, is passed
        // on.
        if (json.i("d")) {
            paymentCelcomQueryInfo = new PaymentCelcomQueryInfo(json);
        } else {
            paymentCelcomQueryInfo = new PaymentCelcomQueryInfo();
        }
        return paymentCelcomQueryInfo;
    }
}
