package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The audio price host (https://prices.example/api/audio/, fixed in AudioPriceLoader; prefix
 * "prices"): POST GetAudioPrice {ProductIds: [...]} -> ProductListResponse, {"data": {"items":
 * [{productCode, purchaseCode, price, currencyCode, priceText}]}}, one per known audiobook
 * product id (State.productId, or the bare code) in the order asked; unknown ids are left out.
 */
final class PricesService extends Service {

    PricesService(State state) {
        super(state);
        on("POST", "api/audio/GetAudioPrice", this::audioPrice);
    }

    private Object audioPrice(Exchange ex) throws Exception {
        JsonElement ids = ex.jsonBody().get("ProductIds");
        if (ids == null || !ids.isJsonArray()) throw new Exchange.HttpError(400, "ProductIds is not a list");
        JsonArray items = new JsonArray();
        synchronized (state) {
            for (JsonElement id : ids.getAsJsonArray()) {
                if (id.isJsonNull()) continue;
                State.Item item = state.itemOfProduct(id.getAsString());
                if (item == null || !item.kind.equals("audio")) continue;
                JsonObject o = new JsonObject();
                o.addProperty("productCode", id.getAsString());
                o.addProperty("purchaseCode", State.productId(item));
                o.addProperty("price", item.price);
                o.addProperty("currencyCode", ShopService.CURRENCY);
                o.addProperty("priceText", ShopService.priceText(item));
                items.add(o);
            }
        }
        JsonObject list = new JsonObject();
        list.add("items", items);
        return WidgetsService.data(list);
    }
}
