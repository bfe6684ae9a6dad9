package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The purchase log (the fixed host purchaselog.service.example): POST
 * app/{app}/user/{user}/alacarte/userpurchaselog with the app's UserPurchaseLog fields adds one
 * entry for that user to the server's log. Answers SuccessResponse.
 */
final class PurchaseLogService extends Service {

    PurchaseLogService(State state) {
        super(state);
        on("POST", "app/{app}/user/{user}/alacarte/userpurchaselog", this::log);
    }

    private Object log(Exchange ex) throws Exception {
        JsonObject body = ex.jsonBody();
        if (!body.has("actionCode")) throw new Exchange.HttpError(400, "actionCode is required");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("user", ex.params.get("user"));
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            entry.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        synchronized (state) {
            state.purchaseLog.add(entry);
        }
        JsonObject status = new JsonObject();
        status.addProperty("isSuccess", true);
        JsonObject o = new JsonObject();
        o.add("data", status);
        return o;
    }
}
