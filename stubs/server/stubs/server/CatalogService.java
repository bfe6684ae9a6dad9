package stubs.server;

import com.google.gson.JsonObject;

import java.util.Set;

/**
 * The member catalogue (the app's ServiceUrls.getCatalogUrl(), FreeContentService): GET
 * app/{app}/magazineIssue|book|audio/{code} -> {"data": the item}. The app only needs the answer
 * to arrive (ObMeFreeRequestResult reads no field): an item of that kind (an audiobook also by its
 * audio id) answers, with whether it is free and, for a signed-in caller, whether it is theirs; an
 * unknown code or another kind is 404.
 * Its covers it serves itself (see Covers).
 */
final class CatalogService extends Service {

    CatalogService(State state) {
        super(state);
        on("GET", "app/{app}/magazineIssue/{code}", ex -> item(ex, Set.of("magazine", "newspaper")));
        on("GET", "app/{app}/book/{code}", ex -> item(ex, Set.of("book", "disney")));
        on("GET", "app/{app}/audio/{code}", ex -> item(ex, Set.of("audio")));
        on("GET", "cover/{file}", Covers::png);
    }

    private Object item(Exchange ex, Set<String> kinds) throws Exception {
        Exchange.Caller caller = ex.caller();
        String code = ex.params.get("code");
        JsonObject o = new JsonObject();
        synchronized (state) {
            // audiobooks are asked for by their audio id (5001), the other kinds by code
            State.Item item = kinds.contains("audio") ? Audio.find(state, code) : state.items.get(code);
            if (item == null || !kinds.contains(item.kind)) throw new Exchange.HttpError(404, "No such item " + code);
            o.addProperty("id", Shelf.libraryId(state, item));
            o.addProperty("code", item.code);
            o.addProperty("title", item.fullTitle());
            o.addProperty("itemType", Shelf.itemType(item));
            o.addProperty("author", Shelf.authors(state, item));
            o.addProperty("price", item.price);
            o.addProperty("isFree", item.isFree());
            o.addProperty("isMatureContent", item.mature);
            o.addProperty("issueDate", Shelf.iso(item.released));
            o.addProperty("coverUrl", Covers.url(ex.base(), item.code));
            o.addProperty("isOwned", Shelf.entitled(state, caller.user, item));
        }
        JsonObject root = new JsonObject();
        root.add("data", o);
        return root;
    }
}
