package stubs.server;

import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The cross-sale host (https://catalog.api.example/, fixed in CrossSaleFactory; prefix
 * "crosssale"): GET app/{app}/crosssale/{type}/{id} -> CrossSaleResponse, {"data": {"book":
 * {"bookCode"} or null}}. For an audiobook (type "audio", id its code or the number in it, as
 * AudioBookDetailFragment sends its int id) the book is the ebook it was read from: a book by
 * one of its authors whose title its own begins with. 404 for an unknown item.
 */
final class CrossSaleService extends Service {

    CrossSaleService(State state) {
        super(state);
        on("GET", "app/{app}/crosssale/{type}/{id}", this::crossSale);
    }

    private Object crossSale(Exchange ex) throws Exception {
        String type = ex.params.get("type");
        String id = ex.params.get("id");
        JsonObject data = new JsonObject();
        synchronized (state) {
            State.Item item = null;
            for (State.Item i : state.items.values()) {
                if (i.kind.equals(type) && (i.code.equalsIgnoreCase(id) || i.code.replaceAll("^[A-Za-z]+", "").equals(id))) item = i;
            }
            if (item == null) throw new Exchange.HttpError(404, "No " + type + " " + id);
            State.Item book = null;
            if (item.kind.equals("audio")) {
                String title = item.title.toLowerCase(Locale.ROOT);
                for (State.Item b : state.items.values()) {
                    boolean isBook = b.kind.equals("book") || b.kind.equals("disney");
                    if (isBook && b.authors.stream().anyMatch(item.authors::contains)
                            && title.startsWith(b.title.toLowerCase(Locale.ROOT))) book = b;
                }
            }
            JsonObject bookInfo = null;
            if (book != null) {
                bookInfo = new JsonObject();
                bookInfo.addProperty("bookCode", book.code);
            }
            data.add("book", bookInfo);
        }
        return WidgetsService.data(data);
    }
}
