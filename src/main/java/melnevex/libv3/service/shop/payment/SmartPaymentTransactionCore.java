/*
 * A Jackson model of a payment reply; unknown keys are ignored at both levels, so only apiVersion
 * and the data block are read.
 */
package melnevex.libv3.service.shop.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply to a payment transaction request. The transaction sits under "data": whether it was
 * created, the page that takes the payment, or the reason it was refused.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPaymentTransactionCore {

    @JsonProperty("apiVersion")
    private String _apiVersion;

    @JsonProperty("data")
    private Transaction _result;

    /**
     * Null when the reply has no data block, so check for null before reading the transaction.
     */
    public Transaction getResult() {
        return _result;
    }

    /**
     * Absent fields keep their defaults: false and null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Transaction {
        @JsonProperty("isSuccess")
        private boolean _isSuccess;
        @JsonProperty("message")
        private String _message;
        @JsonProperty("uri")
        private String _uri;

        public boolean isSuccess() {
            return _isSuccess;
        }

        public String getMessage() {
            return _message;
        }

        /**
         * Read this only after isSuccess; a refused transaction may leave it null and give the
         * reason in getMessage.
         */
        public String getUri() {
            return _uri;
        }
    }
}
