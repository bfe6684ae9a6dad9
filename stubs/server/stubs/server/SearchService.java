package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The course search host (http(s)://search-api.example/, fixed in SearchFragment2; prefix
 * "search"): GET app/{app}/widgets/search?keyword=&start=&length= -> SearchBuffetSkillLaneResult,
 * {"data": {"total", "widgets"}}: the courses whose title, description, teachers or categories
 * hold the keyword (any case), best selling first, less mature ones under HideMature. Each links
 * to its detail on the widgets host.
 */
final class SearchService extends Service {

    SearchService(State state) {
        super(state);
        on("GET", "app/{app}/widgets/search", this::search);
        on("GET", "cover/{file}", Covers::png);
    }

    private Object search(Exchange ex) throws Exception {
        ex.caller();
        String keyword = ex.query("keyword");
        int start = WidgetsService.number(ex.query("start"), 0);
        int length = WidgetsService.number(ex.query("length"), 20);
        if (start < 0 || length < 0) throw new Exchange.HttpError(400, "start and length must not be negative");
        String needle = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        String base = ex.base();
        String links = WidgetsService.linkBase(ex);
        String app = ex.params.get("app");
        JsonArray widgets = new JsonArray();
        int total;
        synchronized (state) {
            List<State.Item> hits = new ArrayList<>();
            for (State.Item i : state.items.values()) {
                if (!i.kind.equals("course") || ex.hideMature() && i.mature) continue;
                StringBuilder text = new StringBuilder(i.title).append(' ').append(i.description).append(' ').append(i.code);
                for (String a : i.authors) {
                    State.Named author = state.authors.get(a);
                    if (author != null) text.append(' ').append(author.name);
                }
                for (String c : i.categories) {
                    State.Category category = state.categories.get(c);
                    if (category != null) text.append(' ').append(category.title);
                }
                if (text.toString().toLowerCase(Locale.ROOT).contains(needle)) hits.add(i);
            }
            hits.sort(Comparator.comparingInt((State.Item i) -> -i.sales).thenComparing(i -> i.title));
            total = hits.size();
            for (int n = start; n < hits.size() && n < start + length; n++) {
                State.Item course = hits.get(n);
                JsonObject o = new JsonObject();
                o.addProperty("isFree", course.isFree());
                o.add("product", WidgetsService.product(course));
                o.addProperty("title", course.title);
                o.addProperty("description", course.description);
                o.addProperty("imageUrl", Covers.url(base, course.code));
                o.addProperty("linkUrl", WidgetsService.courseUrl(links, app, course));
                o.addProperty("navigationHint", "skilllane");
                widgets.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", total);
        data.add("widgets", widgets);
        return WidgetsService.data(data);
    }
}
