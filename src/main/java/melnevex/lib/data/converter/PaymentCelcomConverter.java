package melnevex.lib.data.converter;

import melnevex.lib.data.PaymentCelcomInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class PaymentCelcomConverter extends JsonConverter<PaymentCelcomInfo> {
    @Override
    protected PaymentCelcomInfo parseCore(c_2 json) throws b_2 {
        PaymentCelcomInfo paymentCelcomInfo = null;
        // Without "d" an empty-constructed info is returned; if f("d") throws b_2 it is printed
        // and null is returned.
        if (json.i("d")) {
            try {
                c_2 jObj = json.f("d");
                paymentCelcomInfo = new PaymentCelcomInfo(jObj);
            } catch (b_2 e) {
                e.printStackTrace();
            }
        } else {
            paymentCelcomInfo = new PaymentCelcomInfo();
        }
        return paymentCelcomInfo;
    }
}
