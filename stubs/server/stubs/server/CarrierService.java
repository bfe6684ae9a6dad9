package stubs.server;

import com.google.gson.JsonObject;

/**
 * The carrier's direct charging service (DirectChargingHolder's host setting, path
 * ais/directcharging.asmx/): POST {Method} with a JSON body {msisdn (66...), ...} answered as
 * {"d": {ResultCode (0 done), MessageKey, Message}}, from what {@link Carrier} knows. CheckNumber
 * gives the user type (0: billed on the statement) of a subscriber; SendOTP texts a one-time
 * password and gives its transaction id; GetPasskey trades it for a passkey; ReservePurchase
 * reserves a content (the reservation code); PurchaseItem charges it.
 */
final class CarrierService extends Service {

    CarrierService(State state) {
        super(state);
        on("POST", "directcharging.asmx/CheckNumber", this::checkNumber);
        on("POST", "directcharging.asmx/SendOTP", this::sendOtp);
        on("POST", "directcharging.asmx/GetPasskey", this::getPasskey);
        on("POST", "directcharging.asmx/ReservePurchase", this::reservePurchase);
        on("POST", "directcharging.asmx/PurchaseItem", this::purchaseItem);
    }

    private Object checkNumber(Exchange ex) throws Exception {
        String msisdn = ex.bodyString("msisdn");
        if (!state.carrier.subscriber(state, msisdn)) return d(1, "error", "This is not an AIS number.");
        return d(0, "postpaid", "0");
    }

    private Object sendOtp(Exchange ex) throws Exception {
        String msisdn = ex.bodyString("msisdn");
        if (!state.carrier.subscriber(state, msisdn)) return d(1, "error", "This is not an AIS number.");
        return d(0, "sent", state.carrier.sendOtp(msisdn));
    }

    private Object getPasskey(Exchange ex) throws Exception {
        String key = state.carrier.passkey(ex.bodyString("msisdn"), ex.bodyString("transactionId"), ex.bodyString("oneTimePass"));
        if (key == null) return d(1, "error", "The code is not right.");
        return d(0, "passkey", key);
    }

    private Object reservePurchase(Exchange ex) throws Exception {
        String content = ex.bodyString("contentId");
        if (state.itemOfProduct(content) == null) return d(1, "error", "There is no content " + content + ".");
        String code = state.carrier.reserve(ex.bodyString("msisdn"), ex.bodyString("passkey"), content);
        if (code == null) return d(1, "error", "Please confirm your number again.");
        return d(0, "reserved", code);
    }

    private Object purchaseItem(Exchange ex) throws Exception {
        if (!state.carrier.charge(ex.bodyString("msisdn"), ex.bodyString("passkey"), ex.bodyString("transactionId"))) {
            return d(1, "error", "The purchase could not be charged.");
        }
        return d(0, "charged", "Charged.");
    }

    private static JsonObject d(int resultCode, String key, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("ResultCode", resultCode);
        r.addProperty("MessageKey", key);
        r.addProperty("Message", message);
        JsonObject o = new JsonObject();
        o.add("d", r);
        return o;
    }
}
