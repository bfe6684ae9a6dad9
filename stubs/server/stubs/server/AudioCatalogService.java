package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The audio catalogue (the app's ServiceUrls.getAudioCatalogUrl(), reached by the Retrofit
 * AudioCatalogService and the RoboSpice MeClientAudioCatalogAPIService): GET calls answered as
 * {"data": ...}, computed from the audiobooks of the state.
 * <p>
 * A widget is a list of audiobooks named by an id; its link is "/app/{app}/widget/{id}", which the
 * app fetches as it is, with "?start=&length=" for a page and "hideMature=true" (query or
 * HideMature header) to leave mature audiobooks out. Ids:
 * <ul>
 * <li>"core": the audio stand's widgets by name (latest, hero, recommend, coming_soon, promotion,
 * top_twenty), each with its first items;</li>
 * <li>"audiobooks", "all", "internaltest": every audiobook; "top", "top_twenty" (the first 20) by
 * sales; "latest" newest first; "recommend" by rating; "hero" the audio highlights of
 * widgets.json; "coming_soon" not yet released; "promotion" sold below their list price;</li>
 * <li>"category.{code}", "author.{code}", "publisher.{code}", "narrator.{name-in-lower-case}";</li>
 * <li>after any of them ".rank", ".date", ".price" or ".title" sorts;</li>
 * <li>the forms "widgets/{id}" (the app's AppConfig names) answers the same, and any of them
 * followed by "/{category or 0}/{paid|free|all}" filters;</li>
 * <li>"catalog/{id}" (AppConfig.audioCatalogUrl) the sections of a widget that the list screens
 * pick from: all (0) and each audio category, each linking "catalog/{id}/{category or 0}", to
 * which the app appends "/paid" or "/free".</li>
 * </ul>
 * An audiobook's link is "/app/{app}/audio/{audioId}" (its detail).
 */
final class AudioCatalogService extends Service {

    /** Items of a widget when no page is asked for, and of each widget inside "core". */
    static final int FIRST_PAGE = 20;
    static final int CORE_ITEMS = 10;
    /** ObAudioBookInfo type values, this server's own: 1 audiobook, 2 list, 3 list of lists. */
    static final int BOOK = 1, LIST = 2, GROUP = 3;
    private static final String[] CORE = {"latest", "hero", "recommend", "coming_soon", "promotion", "top_twenty"};

    AudioCatalogService(State state) {
        super(state);
        on("GET", "app/{app}/widget/category", this::categories);
        on("GET", "app/{app}/widget/category/{cat}", this::categoryWidgets);
        on("GET", "app/{app}/widget/search", this::search);
        on("GET", "app/{app}/widget/{widget}", this::widget);
        on("GET", "app/{app}/widget/{widget}/{cat}/{filter}", this::widget);
        on("GET", "widgets/{widget}", this::widget);
        on("GET", "widgets/{widget}/{cat}/{filter}", this::widget);
        on("GET", "catalog/{widget}", this::sections);
        on("GET", "catalog/{widget}/{cat}/{filter}", this::widget);
        on("GET", "app/{app}/audio/share/{code}", this::share);
        on("GET", "app/{app}/audio/{id}", this::audio);
        on("GET", "content/sample/{file}", this::sample);
        on("GET", "cover/{file}", Covers::png);
    }

    /** A widget: its name, title and items in order. */
    private static final class AudioList {
        final String id;
        final String name;
        final String title;
        final List<State.Item> items;

        AudioList(String id, String name, String title, List<State.Item> items) {
            this.id = id;
            this.name = name;
            this.title = title;
            this.items = items;
        }
    }

    // ---------------------------------------------------------------- calls

    /**
     * AudioCatalogCategoryCore: the audio categories as one tree node, {"data": {title, linkUrl,
     * imageUrl, iconImageUrl, widgets: [one node per category, its link the category's widgets]}}.
     */
    private Object categories(Exchange ex) {
        String app = ex.params.get("app");
        JsonArray nodes = new JsonArray();
        for (State.Category c : state.categories.values()) {
            if (!c.group.equals("audios")) continue;
            nodes.add(categoryNode(c.title, "/app/" + app + "/widget/category/" + c.code, new JsonArray()));
        }
        return Audio.data(categoryNode("Categories", "/app/" + app + "/widget/category", nodes));
    }

    private static JsonObject categoryNode(String title, String link, JsonArray children) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("linkUrl", link);
        o.addProperty("imageUrl", "");
        o.addProperty("iconImageUrl", "");
        o.add("widgets", children);
        return o;
    }

    /**
     * AudioCatalogCategoryWidgetCore: the widgets of one audio category, {"data": {"widgets":
     * [{title, widgetUrl}]}}: its top sellers, new releases and free audiobooks. 404 for a code
     * that is no audio category.
     */
    private Object categoryWidgets(Exchange ex) throws Exchange.HttpError {
        String app = ex.params.get("app");
        State.Category c = state.categories.get(ex.params.get("cat"));
        if (c == null || !c.group.equals("audios")) throw new Exchange.HttpError(404, "No audio category " + ex.params.get("cat"));
        String base = "/app/" + app + "/widget/category." + c.code;
        JsonArray widgets = new JsonArray();
        widgets.add(widgetLink("Top sellers in " + c.title, base + ".rank"));
        widgets.add(widgetLink("New in " + c.title, base + ".date"));
        widgets.add(widgetLink("Free in " + c.title, base + "/0/free"));
        return Audio.data(Audio.items("widgets", widgets));
    }

    private static JsonObject widgetLink(String title, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("widgetUrl", url);
        return o;
    }

    /**
     * ObAudioWidgetCoreRequestResult / ObAudioBookInfoCore: {"apiVersion", "data": the widget,
     * its "widgets" a page of audiobooks (or, for "core", the named widgets) and "total" their
     * count}. 404 for an id that names nothing.
     */
    private Object widget(Exchange ex) throws Exchange.HttpError {
        String app = app(ex);
        String id = ex.params.get("widget");
        synchronized (state) {
            if (id.equals("core")) return result(core(ex, app));
            AudioList list = list(id, ex.hideMature());
            if (list == null) throw new Exchange.HttpError(404, "No audio widget " + id);
            String cat = ex.params.get("cat");
            String filter = ex.params.get("filter");
            if (cat != null) list = filtered(list, cat, filter);
            int start = intQuery(ex, "start", 0);
            int length = intQuery(ex, "length", FIRST_PAGE);
            return result(listNode(ex, app, list, start, length, 0));
        }
    }

    /**
     * ObAudioWidgetCoreRequestResult for "catalog/{id}": the widget's sections as entries (type
     * list): "0" with all its audiobooks, then each audio category that has any. 404 as widget.
     */
    private Object sections(Exchange ex) throws Exchange.HttpError {
        String app = app(ex);
        String id = ex.params.get("widget");
        synchronized (state) {
            AudioList list = list(id, ex.hideMature());
            if (list == null) throw new Exchange.HttpError(404, "No audio widget " + id);
            JsonObject node = group(id, id, list.title, app);
            node.addProperty("type", GROUP);
            JsonArray children = new JsonArray();
            children.add(section(id, "0", list.title, app, 1));
            for (State.Category c : state.categories.values()) {
                if (!c.group.equals("audios") || filtered(list, c.code, "all").items.isEmpty()) continue;
                children.add(section(id, c.code, c.title, app, children.size() + 1));
            }
            node.addProperty("total", children.size());
            node.add("widgets", children);
            return result(node);
        }
    }

    private JsonObject section(String widget, String cat, String title, String app, int order) {
        JsonObject o = group(widget + "/" + cat, cat, title, app);
        o.addProperty("type", LIST);
        o.addProperty("orderId", order);
        o.addProperty("linkUrl", "catalog/" + widget + "/" + cat);
        return o;
    }

    /**
     * ObAudioBookInfoCore for a search: the audiobooks whose title, authors, narrator, publisher
     * or categories hold the keyword (any case), best sellers first, from start, at most length;
     * total counts them all. An empty keyword finds nothing.
     */
    private Object search(Exchange ex) {
        String app = ex.params.get("app");
        String keyword = ex.query("keyword");
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<State.Item> found = new ArrayList<>();
        synchronized (state) {
            if (!k.isEmpty()) {
                for (State.Item i : Audio.all(state)) {
                    if (ex.hideMature() && i.mature) continue;
                    if (text(i).contains(k)) found.add(i);
                }
            }
            found.sort(order("rank"));
            AudioList list = new AudioList("search", "search", "Search: " + (keyword == null ? "" : keyword), found);
            JsonObject node = listNode(ex, app, list, intQuery(ex, "start", 0), intQuery(ex, "length", FIRST_PAGE), 0);
            node.addProperty("linkUrl", "/app/" + app + "/widget/search?keyword=" + (keyword == null ? "" : keyword));
            return Audio.data(node);
        }
    }

    /** AudioCatalogBookInfoCore: {"data": the audiobook's detail}. 404 for an unknown id. */
    private Object audio(Exchange ex) throws Exchange.HttpError {
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("id"));
            return Audio.data(detail(ex, app(ex), item));
        }
    }

    /** ShareCore: {"data": {title, description, linkUrl, imageUrl}} of an audiobook by audio id. */
    private Object share(Exchange ex) throws Exchange.HttpError {
        synchronized (state) {
            State.Item item = Audio.require(state, ex.params.get("code"));
            JsonObject o = new JsonObject();
            o.addProperty("title", item.title);
            o.addProperty("description", item.description);
            o.addProperty("linkUrl", Audio.shareLink(item));
            o.addProperty("imageUrl", Audio.cover(ex, item));
            return Audio.data(o);
        }
    }

    /** The sample of an audiobook that offers one: its first chapter's length of plain audio. */
    private Object sample(Exchange ex) throws Exchange.HttpError {
        String file = ex.params.get("file");
        State.Item item = Audio.find(state, file.replaceFirst("\\.m4a$", ""));
        if (item == null || !item.sample || item.chapters.isEmpty()) throw new Exchange.HttpError(404, "No sample " + file);
        return MediaFiles.file(ex, MediaFiles.m4a(item.chapters.get(0).seconds), "audio/mp4");
    }

    // ---------------------------------------------------------------- widgets

    private JsonObject core(Exchange ex, String app) {
        JsonObject node = group("core", "core", "Audiobooks", app);
        JsonArray children = new JsonArray();
        int order = 1;
        for (String name : CORE) {
            AudioList list = list(name, ex.hideMature());
            children.add(listNode(ex, app, list, 0, CORE_ITEMS, order++));
        }
        node.addProperty("total", children.size());
        node.add("widgets", children);
        return node;
    }

    /** The list an id names, or null. */
    private AudioList list(String id, boolean hideMature) {
        for (String sort : new String[]{"rank", "date", "price", "title"}) {
            if (!id.endsWith("." + sort)) continue;
            AudioList base = list(id.substring(0, id.length() - sort.length() - 1), hideMature);
            if (base == null) return null;
            List<State.Item> items = new ArrayList<>(base.items);
            items.sort(order(sort));
            return new AudioList(id, base.name, base.title, items);
        }
        LocalDate today = LocalDate.now();
        switch (id) {
            case "audiobooks":
            case "all":
            case "internaltest":
                return sorted(id, "All audiobooks", i -> true, "rank", hideMature);
            case "top":
                return sorted(id, "Top audiobooks", i -> true, "rank", hideMature);
            case "top_twenty": {
                AudioList top = sorted(id, "Top 20", i -> true, "rank", hideMature);
                return new AudioList(id, id, top.title, new ArrayList<>(top.items.subList(0, Math.min(20, top.items.size()))));
            }
            case "latest":
                return sorted(id, "New releases", i -> !LocalDate.parse(i.released).isAfter(today), "date", hideMature);
            case "coming_soon":
                return sorted(id, "Coming soon", i -> LocalDate.parse(i.released).isAfter(today), "date", hideMature);
            case "promotion":
                return sorted(id, "On sale", i -> i.listPrice > i.price && i.price > 0, "rank", hideMature);
            case "recommend": {
                AudioList list = sorted(id, "Recommended", i -> true, "rank", hideMature);
                list.items.sort(Comparator.comparingDouble((State.Item i) -> -rating(i)).thenComparing(order("rank")));
                return list;
            }
            case "hero": {
                List<State.Item> items = new ArrayList<>();
                State.Page page = state.pages.get("0.feature_audio");
                if (page != null) {
                    for (State.Section s : page.sections) {
                        if (s.id == null || !s.id.endsWith(".banner")) continue;
                        for (String code : s.items) {
                            State.Item i = Audio.find(state, code);
                            if (i != null && !(hideMature && i.mature)) items.add(i);
                        }
                    }
                }
                return new AudioList(id, id, "Highlights", items);
            }
            default:
                break;
        }
        int dot = id.indexOf('.');
        if (dot < 0) return null;
        String kind = id.substring(0, dot);
        String code = id.substring(dot + 1);
        switch (kind) {
            case "category": {
                State.Category c = state.categories.get(code);
                if (c == null || !c.group.equals("audios")) return null;
                return sorted(id, c.title, i -> i.categories.contains(code), "rank", hideMature);
            }
            case "author": {
                State.Named a = state.authors.get(code);
                if (a == null) return null;
                return sorted(id, a.name, i -> i.authors.contains(code), "rank", hideMature);
            }
            case "publisher": {
                State.Named p = state.publishers.get(code);
                if (p == null) return null;
                return sorted(id, p.name, i -> code.equals(i.publisher), "rank", hideMature);
            }
            case "narrator": {
                AudioList list = sorted(id, code, i -> i.narrator != null && slug(i.narrator).equals(code), "rank", hideMature);
                if (list.items.isEmpty()) return null;
                return new AudioList(id, id, list.items.get(0).narrator, list.items);
            }
            default:
                return null;
        }
    }

    private AudioList sorted(String id, String title, Predicate<State.Item> test, String sort, boolean hideMature) {
        List<State.Item> items = new ArrayList<>();
        for (State.Item i : Audio.all(state)) {
            if (test.test(i) && !(hideMature && i.mature)) items.add(i);
        }
        items.sort(order(sort));
        return new AudioList(id, id, title, items);
    }

    /** "/{category or 0}/{paid|free|all}" after a widget id: the items of that category and price. */
    private AudioList filtered(AudioList list, String cat, String filter) throws Exchange.HttpError {
        if (!cat.equals("0") && !state.categories.containsKey(cat)) throw new Exchange.HttpError(404, "No category " + cat);
        if (!filter.equals("paid") && !filter.equals("free") && !filter.equals("all")) {
            throw new Exchange.HttpError(404, "No filter " + filter);
        }
        List<State.Item> items = new ArrayList<>();
        for (State.Item i : list.items) {
            if (!cat.equals("0") && !i.categories.contains(cat)) continue;
            if (filter.equals("paid") && i.isFree() || filter.equals("free") && !i.isFree()) continue;
            items.add(i);
        }
        return new AudioList(list.id + "/" + cat + "/" + filter, list.name, list.title, items);
    }

    // ---------------------------------------------------------------- rendering

    private static JsonObject result(JsonObject node) {
        JsonObject o = Audio.data(node);
        o.addProperty("apiVersion", "1.0");
        return o;
    }

    private JsonObject group(String id, String name, String title, String app) {
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        o.addProperty("name", name);
        o.addProperty("title", title);
        o.addProperty("linkUrl", "/app/" + app + "/widget/" + id);
        o.addProperty("imageUrl", "");
        o.addProperty("iconImageUrl", "");
        o.addProperty("type", GROUP);
        o.addProperty("orderId", 0);
        o.addProperty("rank", 0);
        o.addProperty("widgetsIncluded", true);
        o.addProperty("navigationHint", "widget");
        o.addProperty("isMatureContent", false);
        return o;
    }

    /** A list widget with the page start..start+length of its items; total counts them all. */
    private JsonObject listNode(Exchange ex, String app, AudioList list, int start, int length, int order) {
        JsonObject o = group(list.id, list.name, list.title, app);
        o.addProperty("type", LIST);
        o.addProperty("orderId", order);
        o.addProperty("total", list.items.size());
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, start); i < list.items.size() && i < start + length; i++) {
            items.add(tile(ex, app, list.items.get(i), i + 1));
        }
        o.add("widgets", items);
        return o;
    }

    /** One audiobook as ObAudioBookInfo reads it (Gson names). */
    private JsonObject tile(Exchange ex, String app, State.Item item, int order) {
        JsonObject o = new JsonObject();
        int id = Audio.id(item);
        o.addProperty("id", id);
        o.addProperty("name", item.title);
        o.addProperty("title", item.title);
        o.addProperty("authorName", Audio.names(state, item.authors));
        o.addProperty("category", categoryTitle(item, 0));
        o.addProperty("publisher", Audio.publisher(state, item));
        o.addProperty("coverUrl", Audio.cover(ex, item));
        o.addProperty("imageUrl", Audio.cover(ex, item));
        o.addProperty("iconImageUrl", "");
        o.addProperty("samepleFileUrl", Audio.sampleUrl(ex, item));
        o.addProperty("format", "mp4");
        o.addProperty("language", "en");
        o.addProperty("isFree", item.isFree());
        o.addProperty("saleDate", item.released);
        o.addProperty("price", (int) Math.round(item.price));
        o.addProperty("currency", "THB");
        o.addProperty("description", item.description);
        o.addProperty("googlePlayProductId", item.code);
        o.addProperty("appStoreProductId", item.code);
        o.addProperty("paysBuyProductId", item.code);
        o.addProperty("linkUrl", "/app/" + app + "/audio/" + id);
        boolean sale = item.listPrice > item.price && !item.isFree();
        o.addProperty("isHighlighted", sale || item.isFree());
        o.addProperty("highlightedText", item.isFree() ? "FREE"
                : sale ? "-" + Math.round(100 * (item.listPrice - item.price) / item.listPrice) + "%" : "");
        o.addProperty("highlightedColor", item.isFree() ? "green" : sale ? "red" : "");
        o.addProperty("navigationHint", "audio");
        o.addProperty("orderId", order);
        o.addProperty("rank", order);
        o.addProperty("type", BOOK);
        o.addProperty("total", 0);
        o.addProperty("widgetsIncluded", false);
        o.addProperty("isMatureContent", item.mature);
        o.add("widgets", new JsonArray());
        return o;
    }

    /** One audiobook as AudioCatalogBookInfo reads it (Gson names). */
    private JsonObject detail(Exchange ex, String app, State.Item item) {
        String widget = "/app/" + app + "/widget/";
        JsonObject o = new JsonObject();
        o.addProperty("audioId", Audio.id(item));
        // the same id under the name of its setter, which the RoboSpice requests' Jackson 1 reads
        o.addProperty("id", Audio.id(item));
        o.addProperty("title", item.title);
        o.addProperty("author", Audio.names(state, item.authors));
        o.addProperty("category", categoryTitle(item, 0));
        o.addProperty("categoryUrl", categoryUrl(widget, item, 0));
        o.addProperty("subCategory", categoryTitle(item, 1));
        o.addProperty("subCategoryUrl", categoryUrl(widget, item, 1));
        o.addProperty("publisher", Audio.publisher(state, item));
        o.addProperty("publisherUrl", item.publisher == null ? "" : widget + "publisher." + item.publisher);
        o.addProperty("coverUrl", Audio.cover(ex, item));
        o.addProperty("sampleFileUrl", Audio.sampleUrl(ex, item));
        o.addProperty("format", "mp4");
        o.addProperty("language", "en");
        o.addProperty("isFree", item.isFree());
        o.addProperty("audioSaleDate", item.released);
        // the detail screen reads the sale date as yyyy-MM-dd'T'HH:mm:ss'Z'
        o.addProperty("saleDate", Shelf.iso(item.released));
        o.addProperty("publishDate", item.released);
        o.addProperty("price", item.price);
        o.addProperty("currency", "THB");
        o.addProperty("description", item.description);
        o.addProperty("chapter", item.chapters.size());
        o.addProperty("duration", Audio.seconds(item));
        o.addProperty("size", Audio.size(item));
        o.addProperty("linkShareFacebook", Audio.shareLink(item));
        o.addProperty("narrator", item.narrator);
        o.addProperty("isMatureContent", item.mature);
        o.addProperty("rating", rating(item));
        o.addProperty("isbn", "");
        o.addProperty("country", "TH");
        o.addProperty("googlePlayProductId", item.code);
        o.addProperty("appStoreProductId", item.code);
        o.addProperty("paysBuyProductId", item.code);
        JsonArray authorUrls = new JsonArray();
        for (String a : item.authors) authorUrls.add(widget + "author." + a);
        o.add("authorUrls", authorUrls);
        JsonArray narratorUrls = new JsonArray();
        if (item.narrator != null) narratorUrls.add(widget + "narrator." + slug(item.narrator));
        o.add("narratorUrls", narratorUrls);
        return o;
    }

    private String categoryTitle(State.Item item, int index) {
        if (item.categories.size() <= index) return "";
        State.Category c = state.categories.get(item.categories.get(index));
        return c == null ? "" : c.title;
    }

    private static String categoryUrl(String widget, State.Item item, int index) {
        return item.categories.size() <= index ? "" : widget + "category." + item.categories.get(index);
    }

    private double rating(State.Item item) {
        List<State.Review> reviews = state.reviewsOf(item.code);
        if (reviews.isEmpty()) return 0;
        double sum = 0;
        for (State.Review r : reviews) sum += r.rating;
        return Math.round(sum / reviews.size() * 10) / 10.0;
    }

    private String text(State.Item i) {
        StringBuilder t = new StringBuilder(i.title).append(' ').append(Audio.names(state, i.authors)).append(' ')
                .append(i.narrator == null ? "" : i.narrator).append(' ').append(Audio.publisher(state, i));
        for (String c : i.categories) {
            State.Category cat = state.categories.get(c);
            if (cat != null) t.append(' ').append(cat.title);
        }
        return t.toString().toLowerCase(Locale.ROOT);
    }

    private static Comparator<State.Item> order(String sort) {
        Comparator<State.Item> byTitle = Comparator.comparing(i -> i.title.toLowerCase(Locale.ROOT));
        switch (sort) {
            case "rank":
                return Comparator.comparingInt((State.Item i) -> -i.sales).thenComparing(byTitle);
            case "date":
                return Comparator.comparing((State.Item i) -> i.released).reversed().thenComparing(byTitle);
            case "price":
                return Comparator.comparingDouble((State.Item i) -> i.price).thenComparing(byTitle);
            default:
                return byTitle;
        }
    }

    static String slug(String name) {
        return name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    /** The app code of the path, else of the Melnevex-AppCode header, for the links of the answer. */
    private static String app(Exchange ex) {
        String app = ex.params.get("app");
        if (app == null) app = ex.header("Melnevex-AppCode");
        return app == null || app.isEmpty() ? "app" : app;
    }

    static int intQuery(Exchange ex, String name, int fallback) {
        String v = ex.query(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Math.max(0, Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
