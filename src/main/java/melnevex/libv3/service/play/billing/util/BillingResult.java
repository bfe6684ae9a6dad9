/*
 * Holds a billing response code and its message; isSuccess compares the code with
 * BillingConnector.RESPONSE_OK.
 */
package melnevex.libv3.service.play.billing.util;

/**
 * The outcome of a billing call: Play's response code (0 is success) and a text for the log.
 */
public class BillingResult {

    private final int responseCode;
    private final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == BillingConnector.RESPONSE_OK;
    }

    @Override
    public String toString() {
        // Joins the message and the code for the log, e.g. "Setup successful (response 0)".
        return message + " (response " + responseCode + ")";
    }
}
