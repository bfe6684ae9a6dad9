package melnevex.lib.data.converter;

import melnevex.lib.data.PaymentCelcomInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCelcomConverter extends JsonConverter<PaymentCelcomInfo> {
    @Override
    protected PaymentCelcomInfo parseCore(JSONObject json) throws JSONException {
        PaymentCelcomInfo paymentCelcomInfo = null;
        // Without "d" an empty-constructed info is returned; if f("d") throws JSONException it is printed
        // and null is returned.
        if (json.has("d")) {
            try {
                JSONObject jObj = json.getJSONObject("d");
                paymentCelcomInfo = new PaymentCelcomInfo(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            paymentCelcomInfo = new PaymentCelcomInfo();
        }
        return paymentCelcomInfo;
    }
}
