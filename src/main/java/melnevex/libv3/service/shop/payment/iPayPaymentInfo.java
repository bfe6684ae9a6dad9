/*
 * Jackson-bound result of an iPay payment request, holding the success flag, message, payment URL
 * and id, signature, response URL, invoice, amount and currency, each exposed through a getter.
 * Unknown JSON fields are skipped. Any field absent from the response keeps its Java default, so
 * _isSuccess reads false and _paymentId reads 0.
 */
package melnevex.libv3.service.shop.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class iPayPaymentInfo {

    @JsonProperty("isSuccess")
    private boolean _isSuccess;
    @JsonProperty("message")
    private String _message;
    @JsonProperty("paymentUrl")
    private String _paymentUrl;
    @JsonProperty("paymentId")
    private int _paymentId;
    @JsonProperty("signature")
    private String _signature;

    @JsonProperty("responseUrl")
    private String _responseUrl;

    @JsonProperty("invoice")
    private String _invoice;

    /**
     * The amount is kept as the string the server sends and is not parsed into a number.
     */
    @JsonProperty("amount")
    private String _amount;

    @JsonProperty("currency")
    private String _currency;

    public boolean isSuccess() {
        return _isSuccess;
    }

    public String getMessage() {
        return _message;
    }

    public String getpaymentUrl(){
        return _paymentUrl;
    }

    public int getpaymentId(){
        return _paymentId;
    }

    public String getsignature(){
        return _signature;
    }

    public String getresponseUrl(){
        return _responseUrl;
    }

    public String getinvoice(){
        return _invoice;
    }

    public String getamount(){
        return _amount;
    }

    public String getcurrency(){
        return _currency;
    }
}
