package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The redeem service (the app's ServiceUrls.getRedeemUrl()): it takes a Google Play purchase
 * (POST app/{appKey}/melnevex/{appId}/submitpurchase?vendorCode=ob|au[&productcode=...]
 * {InAppPurchaseData, InAppDataSignature}) and puts the item in the buyer's library. The request
 * names no user: the buyer is the user a purchase check (CanPurchaseProductGooglePlay, audio
 * canpurchase, preparepurchase oneprice) last cleared to buy the item, and an order once taken
 * stays with that user, so sending it again (restore) gives them the item back. Answers
 * StatusResponse {"data": {...}}; a refusal is an HTTP error, as the app's StatusResponse reads no
 * error field.
 */
final class RedeemService extends Service {

    RedeemService(State state) {
        super(state);
        on("POST", "app/{app}/melnevex/{appId}/submitpurchase", this::submitPurchase);
    }

    private Object submitPurchase(Exchange ex) throws Exception {
        String data = ex.bodyString("InAppPurchaseData");
        String signature = ex.bodyString("InAppDataSignature");
        if (data == null || signature == null || signature.isEmpty()) {
            throw new Exchange.HttpError(400, "InAppPurchaseData and InAppDataSignature are required");
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Exchange.HttpError(400, "InAppPurchaseData is not a Play purchase");
        }
        String productId = purchase.has("productId") ? purchase.get("productId").getAsString() : null;
        String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : null;
        int purchaseState = purchase.has("purchaseState") ? purchase.get("purchaseState").getAsInt() : -1;
        if (token == null || token.isEmpty()) throw new Exchange.HttpError(400, "The purchase has no purchaseToken");
        if (purchaseState != 0) throw new Exchange.HttpError(402, "The purchase is not paid");
        synchronized (state) {
            State.Item item = state.itemOfProduct(productId);
            if (item == null || item.isFree()) throw new Exchange.HttpError(404, "There is no product " + productId + " for sale");
            Integer buyer = state.playOrders.get(token);
            if (buyer == null) {
                buyer = state.playCleared.remove(item.code);
                if (buyer == null) throw new Exchange.HttpError(403, "No purchase of " + productId + " was cleared");
                state.playOrders.put(token, buyer);
            }
            State.User user = state.users.get(buyer);
            user.owns.add(item.code);
            user.acquired.putIfAbsent(item.code, java.time.LocalDate.now().toString());
            user.removed.remove(item.code);
            JsonObject o = new JsonObject();
            o.addProperty("productId", productId);
            o.addProperty("itemCode", item.code);
            JsonObject root = new JsonObject();
            root.add("data", o);
            return root;
        }
    }
}
