/*
 * Jackson response envelope for the iPay payment call: the "data" object becomes an
 * iPayPaymentInfo read through getResult, and unknown fields are ignored.
 */
package melnevex.libv3.service.shop.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class iPayPaymentCore{

    @JsonProperty("apiVersion")
    private String _apiVersion;

    @JsonProperty("data")
    private iPayPaymentInfo _result;

    public iPayPaymentInfo getResult() {
        return _result;
    }
}
