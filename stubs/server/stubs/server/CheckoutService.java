package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The checkout service (the fixed host checkout-shop.example, the app's payment service base that
 * StorageConfig.init hands to ServiceUrls.getDebugEndpoint()): POST CheckOutFreeBooksEx
 * {accountName, items [{Code, IssueCount, ProductType}], appCode} puts free items in the caller's
 * library (the caller from the Authorization token) and answers {"d": {Success, ReferencCode,
 * ApproveCode, ErrorMessage}}. An item that is not free, or unknown, fails the whole checkout.
 */
final class CheckoutService extends Service {

    CheckoutService(State state) {
        super(state);
        on("POST", "CheckOutFreeBooksEx", this::checkOutFreeBooks);
    }

    private Object checkOutFreeBooks(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        JsonElement items = ex.jsonBody().get("items");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            return result(false, "There is nothing to check out.", null);
        }
        synchronized (state) {
            List<State.Item> free = new ArrayList<>();
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String code = o.has("Code") ? o.get("Code").getAsString() : null;
                State.Item item = state.itemOfProduct(code);
                if (item == null) return result(false, "There is no product " + code + ".", null);
                if (!item.isFree()) return result(false, item.fullTitle() + " is not free.", null);
                free.add(item);
            }
            for (State.Item item : free) {
                if (user.owns.add(item.code)) user.acquired.put(item.code, LocalDate.now().toString());
                user.removed.remove(item.code);
            }
            return result(true, null, "FREE-" + user.userId + "-" + free.get(0).code);
        }
    }

    private static JsonObject result(boolean success, String error, String reference) {
        JsonObject d = new JsonObject();
        d.addProperty("Success", success);
        d.addProperty("ReferencCode", reference == null ? "" : reference);
        d.addProperty("ApproveCode", success ? "0" : "");
        d.addProperty("ErrorMessage", error);
        JsonObject o = new JsonObject();
        o.add("d", d);
        return o;
    }
}
