package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The checkout service (the fixed host checkout-shop.example, the app's payment service base that
 * StorageConfig.init hands to ServiceUrls.getDebugEndpoint()): POST CheckOutFreeBooksEx
 * {accountName, items [{Code, IssueCount, ProductType}], appCode} puts free items in the library
 * of the account named (the user id; the app sends no token on this host) and answers {"d": {Success, ReferencCode,
 * ApproveCode, ErrorMessage}}. An item that is not free, or unknown, fails the whole checkout.
 * <p>
 * It also stands in for the payment pages of the cart's payment transactions (a payment service,
 * not rebuilt): the shop's payment/{type}/user/{user}/{mode} ({@link #openTransaction}) opens an
 * order and names its page here, pay/{order}; the page's form pays or cancels (only a test that
 * plays the browser posts it) and goes on to the app's result URL with result=success or fail. A
 * paid order puts its items in the user's library.
 */
final class CheckoutService extends Service {

    CheckoutService(State state) {
        super(state);
        on("POST", "CheckOutFreeBooksEx", this::checkOutFreeBooks);
        on("GET", "pay/{order}", this::payPage);
        on("POST", "pay/{order}", this::pay);
    }

    /** A payment transaction: who pays, for what, and where the page goes when done. */
    static final class Order {
        final int user;
        final List<State.Item> items;
        final double amount;
        final String redirect;
        boolean done;

        Order(int user, List<State.Item> items, double amount, String redirect) {
            this.user = user;
            this.items = items;
            this.amount = amount;
            this.redirect = redirect;
        }
    }

    /**
     * The shop's payment/{type}/user/{user}/{mode} {price, items [{purchaseCode, issueCount,
     * productType}], redirectUrl} -> {"data": {isSuccess, uri | message}}: an order for the items
     * the user does not own yet, when the price covers them.
     */
    static Object openTransaction(State state, Exchange ex) throws Exception {
        JsonObject body = ex.jsonBody();
        JsonObject data = new JsonObject();
        synchronized (state) {
            State.User user = state.users.get(Integer.parseInt(ex.params.get("user")));
            List<State.Item> items = new ArrayList<>();
            double sum = 0;
            String refused = user == null ? "There is no user " + ex.params.get("user") + "." : null;
            for (JsonElement e : body.has("items") ? body.getAsJsonArray("items") : new com.google.gson.JsonArray()) {
                State.Item item = state.itemOfProduct(e.getAsJsonObject().get("purchaseCode").getAsString());
                if (item == null) refused = "There is no product " + e.getAsJsonObject().get("purchaseCode").getAsString() + ".";
                else if (user != null && user.owns.contains(item.code)) refused = item.fullTitle() + " is already yours.";
                else {
                    items.add(item);
                    sum += item.price;
                }
            }
            double amount = body.has("price") ? body.get("price").getAsDouble() : 0;
            if (refused == null && items.isEmpty()) refused = "There is nothing to pay for.";
            if (refused == null && amount + 0.005 < sum) refused = "The amount does not cover the items.";
            data.addProperty("isSuccess", refused == null);
            if (refused != null) {
                data.addProperty("message", refused);
            } else {
                String id = UUID.randomUUID().toString().replace("-", "");
                state.paymentOrders.put(id, new Order(user.userId, items, amount, body.get("redirectUrl").getAsString()));
                data.addProperty("uri", "https://checkout-shop.example/pay/" + id);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("apiVersion", "1.0");
        o.add("data", data);
        return o;
    }

    private Object payPage(Exchange ex) throws Exception {
        Order order;
        synchronized (state) {
            order = state.paymentOrders.get(ex.params.get("order"));
        }
        if (order == null || order.done) throw new Exchange.HttpError(404, "No open payment " + ex.params.get("order"));
        StringBuilder html = new StringBuilder("<html><head><title>Payment</title></head><body><ul>");
        for (State.Item item : order.items) html.append("<li>").append(item.fullTitle()).append("</li>");
        html.append(String.format(java.util.Locale.ROOT, "</ul><p>%.2f %s</p><form method=\"post\" action=\"%s\">",
                order.amount, ShopService.CURRENCY, ex.params.get("order")));
        html.append("<button name=\"action\" value=\"pay\">Pay</button><button name=\"action\" value=\"cancel\">Cancel</button></form></body></html>");
        return new Exchange.Raw(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The page's form: action=pay pays (the items go to the user's library), anything else cancels. */
    private Object pay(Exchange ex) throws Exception {
        String action = "";
        for (String pair : new String(ex.body(), StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("action=")) action = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
        }
        synchronized (state) {
            Order order = state.paymentOrders.get(ex.params.get("order"));
            if (order == null || order.done) throw new Exchange.HttpError(404, "No open payment " + ex.params.get("order"));
            order.done = true;
            if (!action.equals("pay")) return Exchange.Raw.redirect(order.redirect + "?result=fail&message=" + encode("The payment was cancelled."));
            State.User user = state.users.get(order.user);
            for (State.Item item : order.items) {
                if (user.owns.add(item.code)) user.acquired.put(item.code, LocalDate.now().toString());
                user.removed.remove(item.code);
            }
            return Exchange.Raw.redirect(order.redirect + "?result=success&message=" + encode("Thank you for your payment."));
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private Object checkOutFreeBooks(Exchange ex) throws Exception {
        JsonObject body = ex.jsonBody();
        String account = body.has("accountName") ? body.get("accountName").getAsString() : "";
        State.User user = account.matches("\\d{1,9}") ? state.users.get(Integer.parseInt(account)) : null;
        if (user == null) return result(false, "There is no account " + account + ".", null);
        JsonElement items = body.get("items");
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
