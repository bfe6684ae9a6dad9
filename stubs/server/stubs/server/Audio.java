package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the audio services share: the audiobooks of the catalogue by their numeric audio id, who
 * may listen to them, and their chapters as the app's audio models read them. An audiobook's
 * audio id is its code, a number (5001), as the book detail looks an audiobook up in the library by
 * its shop code and the player by its audio id; the app parses it from the last segment of
 * an audio link ("/app/{app}/audio/5001").
 */
final class Audio {

    private Audio() {
    }

    /** The audio id of an item: the digits of its code. */
    static int id(State.Item item) {
        String digits = item.code.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** An audiobook by audio id ("5001") or by code; null when none is. */
    static State.Item find(State state, String idOrCode) {
        if (idOrCode == null) return null;
        for (State.Item i : state.items.values()) {
            if (!i.kind.equals("audio")) continue;
            if (i.code.equalsIgnoreCase(idOrCode) || String.valueOf(id(i)).equals(idOrCode)) return i;
        }
        return null;
    }

    /** The audiobook a path names, or 404. */
    static State.Item require(State state, String idOrCode) throws Exchange.HttpError {
        State.Item item = find(state, idOrCode);
        if (item == null) throw new Exchange.HttpError(404, "No audiobook " + idOrCode);
        return item;
    }

    /** Every audiobook, in data order. */
    static List<State.Item> all(State state) {
        List<State.Item> list = new ArrayList<>();
        for (State.Item i : state.items.values()) {
            if (i.kind.equals("audio")) list.add(i);
        }
        return list;
    }

    /** True when the user owns the item or has it on a loan that is not yet due. */
    static boolean hasAccess(State.User user, State.Item item) {
        if (user.owns.contains(item.code)) return true;
        for (State.Loan l : user.borrows) {
            if (l.code.equals(item.code) && !l.due.isBefore(LocalDate.now())) return true;
        }
        return false;
    }

    /** The signed-in caller's access to an audiobook: 403 when they neither own nor borrow it. */
    static void requireAccess(State.User user, State.Item item) throws Exchange.HttpError {
        if (!hasAccess(user, item)) {
            throw new Exchange.HttpError(403, "The audiobook " + item.code + " is not in your library");
        }
    }

    static int seconds(State.Item item) {
        int total = 0;
        for (State.Chapter c : item.chapters) total += c.seconds;
        return total;
    }

    /** Size in bytes of a chapter's file (encrypted and plain are the same length). */
    static int fileSize(State.Chapter c) {
        return MediaFiles.m4a(c.seconds).length;
    }

    static int size(State.Item item) {
        int total = 0;
        for (State.Chapter c : item.chapters) total += fileSize(c);
        return total;
    }

    static String names(State state, List<String> authors) {
        List<String> names = new ArrayList<>();
        for (String a : authors) {
            State.Named n = state.authors.get(a);
            if (n != null) names.add(n.name);
        }
        return String.join(", ", names);
    }

    static String publisher(State state, State.Item item) {
        State.Named p = state.publishers.get(item.publisher);
        return p == null ? "" : p.name;
    }

    /** The cover image URL, below the service's base URL as the shop's widgets name it (see Covers). */
    static String cover(Exchange ex, State.Item item) {
        return Covers.url(ex.base(), item.code);
    }

    /**
     * Scheme, 127.0.0.1 and port of the connection: every port answers by path prefix, also when
     * the request came to a host of stubs/hosts.
     */
    static String local(Exchange ex) {
        String scheme = ex.origin().startsWith("https:") ? "https" : "http";
        return scheme + "://127.0.0.1:" + ex.http.getLocalAddress().getPort();
    }

    /** AudioChapterCore: {"data": {"items": [{no, title, duration, fileSize}]}}. */
    static JsonObject chapterList(State.Item item) {
        JsonArray items = new JsonArray();
        for (State.Chapter c : item.chapters) {
            JsonObject o = new JsonObject();
            o.addProperty("no", c.id);
            o.addProperty("title", c.title);
            o.addProperty("duration", c.seconds);
            o.addProperty("fileSize", fileSize(c));
            items.add(o);
        }
        return data(items("items", items));
    }

    /**
     * AudioChapterDownloadCore: {"data": {"items": [{no, fileUrl, k1, contentRevision}]}}. Each
     * file URL is https (the app's AudioDownloader opens it as an HttpsURLConnection), on this
     * machine's port 443 under the audio user service, and signed for this user.
     */
    static JsonObject downloadList(State.Item item, State.User user) {
        JsonArray items = new JsonArray();
        for (State.Chapter c : item.chapters) {
            JsonObject o = new JsonObject();
            o.addProperty("no", c.id);
            o.addProperty("fileUrl", chapterUrl(item, c, user));
            o.addProperty("k1", MediaFiles.chapterKey(item.code, c.id));
            o.addProperty("contentRevision", 1);
            items.add(o);
        }
        return data(items("items", items));
    }

    /** https://127.0.0.1/audioapi/content/{user}/{audioId}/{chapter}.oba?sig=... */
    static String chapterUrl(State.Item item, State.Chapter c, State.User user) {
        return "https://127.0.0.1/audioapi/content/" + user.userId + "/" + id(item) + "/" + c.id + ".oba?sig="
                + MediaFiles.sign("audio", user.userId, item.code, c.id);
    }

    /** The sample file of an audiobook that has one (plain, not encrypted), else null. */
    static String sampleUrl(Exchange ex, State.Item item) {
        if (!item.sample || item.chapters.isEmpty()) return null;
        return local(ex) + "/audiocatalog/content/sample/" + id(item) + ".m4a";
    }

    /** The app's shop deep link for the audiobook, which opens its detail. */
    static String shareLink(State.Item item) {
        return Widgets.shopLink(item);
    }

    static String price(State.Item item) {
        return String.format(Locale.ROOT, "%.2f", item.price);
    }

    static JsonObject items(String name, JsonArray list) {
        JsonObject o = new JsonObject();
        o.add(name, list);
        return o;
    }

    /** The app's BaseResponse: {"data": value}. */
    static JsonObject data(Object value) {
        JsonObject o = new JsonObject();
        o.add("data", Exchange.GSON.toJsonTree(value));
        return o;
    }

    /** AudioGeneralCore / ValueBooleanCore: {"data": {"value": b}}. */
    static JsonObject value(boolean b) {
        JsonObject v = new JsonObject();
        v.addProperty("value", b);
        return data(v);
    }

    /** SuccessResponse (ApiStatus): {"data": {"isSuccess": b, "userMessage": text}}. */
    static JsonObject success(boolean b, String message) {
        JsonObject v = new JsonObject();
        v.addProperty("isSuccess", b);
        v.addProperty("userMessage", message);
        return data(v);
    }
}
