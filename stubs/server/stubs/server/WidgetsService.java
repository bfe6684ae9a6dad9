/*
 * Answers GET requests for course widgets from the shared State, and every handler reads that
 * State under its lock. The feature route builds one grid section per non-empty list (new,
 * popular, free and each courses-group category) with at most ten courses. The page route returns
 * a start/length slice, re-sorted when a sort other than default is asked, and reversed by
 * desc=true. Lists come from courses(), which keeps course items, drops mature ones when the
 * caller hides them, and orders new by release date and the others by sales, ties by lowercase
 * title.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The v4 widgets host (https://widgets.example/, fixed in ShopApiManager and
 * ShopWidgetRequestFactory; prefix "widgets"): the online-course feature page
 * (SkillLaneFeatureFragment), the lists its sections open with their sort menus
 * (SkillLaneFragment) and the course details its items open (SkillLaneDetailActivity). JSON over
 * GET, answered as {"data": ...} (BaseResponse). Lists are "new", "popular", "free" and
 * "category.{code}" (the categories of the courses group); a page takes ?sort=default|date|rank|
 * price|title (desc=true reverses it), start and length, and HideMature (header or query) drops mature courses. Links in
 * the answers point back at this host as the caller reached it.
 */
final class WidgetsService extends Service {

    /** Courses shown in a section of the feature page; the section's list has them all. */
    private static final int SECTION_ITEMS = 10;
    private static final String[][] SORTS = {
            {"default", "Default"}, {"date", "Newest"}, {"rank", "Popular"}, {"price", "Price"}, {"title", "Title"}};

    WidgetsService(State state) {
        super(state);
        on("GET", "app/{app}/widgets/feature", this::feature);
        on("GET", "app/{app}/widgets/{list}/sort", this::sortMenu);
        on("GET", "app/{app}/widgets/{list}", this::page);
        on("GET", "app/{app}/course/{id}", this::course);
        on("GET", "cover/{file}", Covers::png);
    }

    /** WidgetRequestResultServiceV4: one grid section (type 2) per list that has courses. */
    private Object feature(Exchange ex) throws Exception {
        ex.caller();
        String base = ex.base();
        String app = ex.params.get("app");
        JsonArray sections = new JsonArray();
        synchronized (state) {
            List<String> lists = new ArrayList<>(List.of("new", "popular", "free"));
            for (State.Category c : state.categories.values()) {
                if (c.group.equals("courses")) lists.add("category." + c.code);
            }
            for (String id : lists) {
                List<State.Item> courses = courses(ex, id);
                if (courses.isEmpty()) continue;
                JsonObject section = new JsonObject();
                section.addProperty("Id", id);
                section.addProperty("title", title(id));
                section.addProperty("type", 2);
                section.addProperty("OrderWidget", sections.size() + 1);
                section.addProperty("linkUrl", pageUrl(base, app, id, "default"));
                section.addProperty("sortLinkUrl", base + "app/" + app + "/widgets/" + id + "/sort");
                section.addProperty("isFree", false);
                section.addProperty("isMatureContent", false);
                JsonArray items = new JsonArray();
                for (int i = 0; i < courses.size() && i < SECTION_ITEMS; i++) items.add(courseWidget(courses.get(i), i + 1, base, app));
                section.add("widgets", items);
                sections.add(section);
            }
        }
        return data(list("Online courses", "feature", sections));
    }

    /**
     * CategorySortMenuJson: a list's sort options, each the URL of the list in that order; every
     * option but the default comes twice, descending and ascending (isDesc), as a sort tab's first
     * tap loads the one and its next the other.
     */
    private Object sortMenu(Exchange ex) throws Exception {
        ex.caller();
        String base = ex.base();
        String app = ex.params.get("app");
        String id = ex.params.get("list");
        JsonArray items = new JsonArray();
        synchronized (state) {
            if (title(id) == null) throw new Exchange.HttpError(404, "No list " + id);
            for (String[] sort : SORTS) {
                for (boolean desc : sort[0].equals("default") ? new boolean[]{false} : new boolean[]{true, false}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("displayName", sort[1]);
                    item.addProperty("linkUrl", pageUrl(base, app, id, sort[0]) + (desc ? "&desc=true" : ""));
                    item.addProperty("isDesc", desc);
                    items.add(item);
                }
            }
        }
        JsonObject menu = new JsonObject();
        menu.add("items", items);
        return data(menu);
    }

    /** WidgetRequestResultServiceV4: courses start..start+length of a list in the sort asked (desc=true: reversed). */
    private Object page(Exchange ex) throws Exception {
        ex.caller();
        String base = ex.base();
        String app = ex.params.get("app");
        String id = ex.params.get("list");
        int start = number(ex.query("start"), 0);
        int length = number(ex.query("length"), 20);
        if (start < 0 || length < 0) throw new Exchange.HttpError(400, "start and length must not be negative");
        JsonArray items = new JsonArray();
        String title;
        synchronized (state) {
            title = title(id);
            if (title == null) throw new Exchange.HttpError(404, "No list " + id);
            List<State.Item> courses = courses(ex, id);
            String sort = ex.query("sort");
            if (sort != null && !sort.equals("default")) courses.sort(order(sort));
            if ("true".equals(ex.query("desc"))) Collections.reverse(courses);
            for (int i = start; i < courses.size() && i < start + length; i++) items.add(courseWidget(courses.get(i), i + 1, base, app));
        }
        return data(list(title, "list", items));
    }

    /** DetailSkillLaneRequestResultServiceV4: the course, its lessons and teachers; 404 if unknown. */
    private Object course(Exchange ex) throws Exception {
        ex.caller();
        String base = ex.base();
        String app = ex.params.get("app");
        JsonObject o = new JsonObject();
        synchronized (state) {
            State.Item course = state.items.get(ex.params.get("id"));
            if (course == null || !course.kind.equals("course")) throw new Exchange.HttpError(404, "No course " + ex.params.get("id"));
            o.addProperty("id", course.code);
            o.addProperty("name", course.title);
            o.addProperty("description", course.description);
            o.addProperty("price", ShopService.priceText(course));
            o.addProperty("android_price", ShopService.priceText(course));
            o.addProperty("ios_price", ShopService.priceText(course));
            o.addProperty("isFree", course.isFree());
            o.addProperty("disable_intro", true);
            o.addProperty("preview_image", Covers.url(base, course.code));
            o.addProperty("highlight_img", Covers.url(base, course.code));
            o.addProperty("fb_share_img", Covers.url(base, course.code));
            JsonArray chapters = new JsonArray();
            for (State.Chapter c : course.chapters) {
                JsonObject chapter = new JsonObject();
                chapter.addProperty("id", String.valueOf(c.id));
                chapter.addProperty("name", c.title);
                chapter.addProperty("duration", (float) c.seconds);
                // a link marks a chapter anyone may watch (the preview stream of the courses host)
                chapter.addProperty("linkUrl", c.preview
                        ? "http://courses-api.example/app/" + app + "/course/" + course.code + "/chapter/" + c.id : null);
                chapters.add(chapter);
            }
            JsonObject part = new JsonObject();
            part.addProperty("id", "1");
            part.addProperty("name", "Lessons");
            part.addProperty("position", "1");
            part.addProperty("course_id", course.code);
            part.add("chapters", chapters);
            JsonArray parts = new JsonArray();
            parts.add(part);
            o.add("parts", parts);
            JsonArray instructors = new JsonArray();
            for (String a : course.authors) {
                State.Named author = state.authors.get(a);
                if (author == null) continue;
                String[] names = author.name.split(" ", 2);
                JsonObject instructor = new JsonObject();
                instructor.addProperty("id", author.code);
                instructor.addProperty("firstName", names[0]);
                instructor.addProperty("lastName", names.length > 1 ? names[1] : "");
                instructor.addProperty("biography", (String) null);
                instructor.addProperty("highlight_desc", (String) null);
                instructor.addProperty("image", (String) null);
                instructors.add(instructor);
            }
            o.add("instructors", instructors);
            JsonArray glances = new JsonArray();
            for (String c : course.categories) {
                State.Category category = state.categories.get(c);
                if (category == null) continue;
                JsonObject glance = new JsonObject();
                glance.addProperty("name", category.title);
                glance.addProperty("image", (String) null);
                glances.add(glance);
            }
            o.add("glances", glances);
        }
        return data(o);
    }

    /** A course as a widget (WidgetInfoServiceV4); its link opens the course's detail. */
    static JsonObject courseWidget(State.Item course, int order, String base, String app) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", course.code);
        o.addProperty("OrderWidget", order);
        o.addProperty("type", 1);
        o.addProperty("title", course.title);
        o.addProperty("description", course.description);
        o.addProperty("imageUrl", Covers.url(base, course.code));
        o.addProperty("coverUrl", Covers.url(base, course.code));
        o.addProperty("linkUrl", courseUrl(base, app, course));
        o.addProperty("navigationHint", "skilllane");
        o.addProperty("isFree", course.isFree());
        o.addProperty("isMatureContent", course.mature);
        o.addProperty("publisherId", course.publisher);
        o.addProperty("primaryCategoryId", course.categories.isEmpty() ? null : course.categories.get(0));
        o.addProperty("googlePlayProductId", course.isFree() ? null : State.productId(course));
        o.add("product", product(course));
        return o;
    }

    static JsonObject product(State.Item course) {
        JsonObject product = new JsonObject();
        product.addProperty("kind", "course");
        product.addProperty("id", course.code);
        product.addProperty("magazineCode", (String) null);
        return product;
    }

    static String courseUrl(String base, String app, State.Item course) {
        return base + "app/" + app + "/course/" + course.code;
    }

    /**
     * This host's base URL for links that another fixed host hands out: https://widgets.example/
     * (the caller's scheme) when the caller came by host name, else this server's /widgets/.
     */
    static String linkBase(Exchange ex) {
        String base = ex.base();
        String origin = ex.origin();
        if (base.equals(origin + "/")) return origin.substring(0, origin.indexOf("://") + 3) + "widgets.example/";
        return origin + "/widgets/";
    }

    private List<State.Item> courses(Exchange ex, String id) {
        Predicate<State.Item> test;
        Comparator<State.Item> order = order("rank");
        if (id.equals("new")) {
            test = i -> true;
            order = order("date");
        } else if (id.equals("popular")) {
            test = i -> true;
        } else if (id.equals("free")) {
            test = State.Item::isFree;
        } else if (id.startsWith("category.")) {
            String code = id.substring("category.".length());
            test = i -> i.categories.contains(code);
        } else {
            return new ArrayList<>();
        }
        List<State.Item> out = new ArrayList<>();
        for (State.Item i : state.items.values()) {
            if (i.kind.equals("course") && test.test(i) && !(ex.hideMature() && i.mature)) out.add(i);
        }
        out.sort(order);
        return out;
    }

    /** A list's title, or null when the id names no list. */
    private String title(String id) {
        switch (id) {
            case "new": return "New courses";
            case "popular": return "Popular courses";
            case "free": return "Free courses";
            default:
                if (!id.startsWith("category.")) return null;
                State.Category c = state.categories.get(id.substring("category.".length()));
                return c == null || !c.group.equals("courses") ? null : c.title;
        }
    }

    private static Comparator<State.Item> order(String sort) {
        Comparator<State.Item> byTitle = Comparator.comparing(i -> i.title.toLowerCase(Locale.ROOT));
        switch (sort) {
            case "date": return Comparator.comparing((State.Item i) -> i.released).reversed().thenComparing(byTitle);
            case "price": return Comparator.comparingDouble((State.Item i) -> i.price).thenComparing(byTitle);
            case "title": return byTitle;
            default: return Comparator.comparingInt((State.Item i) -> -i.sales).thenComparing(byTitle);
        }
    }

    private static String pageUrl(String base, String app, String id, String sort) {
        return base + "app/" + app + "/widgets/" + id + "?sort=" + sort;
    }

    private static JsonObject list(String title, String typeName, JsonArray widgets) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("imageUrl", (String) null);
        o.addProperty("type", 0);
        o.addProperty("typeName", typeName);
        o.add("widgets", widgets);
        return o;
    }

    static JsonObject data(Object value) {
        JsonObject o = new JsonObject();
        o.add("data", Exchange.GSON.toJsonTree(value));
        return o;
    }

    static int number(String value, int fallback) throws Exchange.HttpError {
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Exchange.HttpError(400, value + " is not a number");
        }
    }
}
