/*
 * Creates a PaymentCelcomQueryInfo from a response: when key "d" exists, the whole object (not
 * only "d") goes to the JSON constructor; otherwise the no-argument constructor supplies an empty
 * result.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.PaymentCelcomQueryInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCelcomQueryConverter extends JsonConverter<PaymentCelcomQueryInfo> {
    @Override
    protected PaymentCelcomQueryInfo parseCore(JSONObject json) throws JSONException {
        PaymentCelcomQueryInfo paymentCelcomQueryInfo = null;
        if (json.has("d")) {
            paymentCelcomQueryInfo = new PaymentCelcomQueryInfo(json);
        } else {
            paymentCelcomQueryInfo = new PaymentCelcomQueryInfo();
        }
        return paymentCelcomQueryInfo;
    }
}
