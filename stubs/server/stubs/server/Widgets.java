package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shop's widgets, computed from the state for one caller. A widget id names what it lists:
 * <ul>
 * <li>feature pages and stands of widgets.json ("0.feature_book", "0.bandapp", ...): sections;</li>
 * <li>"0.topseller_{kind}_{paid|free}" (by sales), "0.newrelease_{kind}_{paid|free}" (newest
 * first), kind = book, magazine, newspaper, audio or disney: items;</li>
 * <li>"0.categories" and "0.categories_top": one group per kind; "0.categories.{group}" (books,
 * magazines, tknews, audios, disneys): its categories; "0.categories.{group}.{code}": the
 * items of a category;</li>
 * <li>"0.browse.author", "0.browse.publisher_book", "0.browse.publisher_magazine",
 * "0.browse.magazine": authors, publishers or magazines; with ".{code}" appended: a magazine's
 * issues, or the one list (".{code}.default") that an author's or publisher's widget holds;</li>
 * <li>"0.feature.book.internaltest", "0.feature.magazine.internaltest": all books, all issues;</li>
 * <li>"0.promotions": its sort options "0.promotions.begindate" and "0.promotions.enddate",
 * which GetPromotionInfo takes as sortId;</li>
 * <li>"0.follow_book", "0.follow_magazine": five sort options "{id}.default", ".rank", ".date",
 * ".price", ".title" (FollowWidgetListFragment takes them by index); a query is an option, then
 * ".desc" or not, then ".all", ".category", ".author" or ".publisher": the caller's followed
 * books (books and Disney) or issues, by what is followed;</li>
 * <li>after any list id: ".paid" or ".free" filters; ".rank", ".date", ".price", ".title" or
 * ".default" sorts, then ".desc" reverses; ".sort" gives the sort menu (the app's
 * CategoryListFragment and SortableWidgetFragment read its options by title and ask for their
 * ids).</li>
 * </ul>
 * An item's link is the app's shop deep link (melnevex://shop/book/issue?id=CODE); a list's link
 * is melnevex://widget/list?id=ID, which the app's DeepLinkHandler opens as ID + ".sort".
 */
final class Widgets {

    /** Items of a list in its own GetWidgetInfo answer; GetSubWidgetInfo pages on from there. */
    static final int FIRST_PAGE = 20;
    /** Items of a list shown as a section of a page. */
    static final int SECTION_ITEMS = 10;

    /**
     * Widget Type values. The app reads none of them for these widgets; they are this server's:
     * 0 item, 1 banner, 2 row of items, 3 row of links, 4 link to a list, 5 sort option.
     */
    static final int ITEM = 0, BANNER = 1, ROW = 2, LINKS = 3, LINK = 4, SORT = 5;

    private static final Pattern RANKED = Pattern.compile("0\\.(topseller|newrelease)_([a-z]+)_(paid|free)");
    /** A follow list query with its sort before the filter, e.g. 0.follow_book.rank.desc.author. */
    private static final Pattern FOLLOW_QUERY = Pattern.compile(
            "(0\\.follow_(?:book|magazine))((?:\\.(?:default|rank|date|price|title|desc))+)\\.(all|category|author|publisher)");
    private static final Pattern FOLLOW_LIST = Pattern.compile("0\\.follow_(book|magazine)\\.(all|category|author|publisher)");
    private static final Map<String, String> GROUP_KIND = new LinkedHashMap<>();
    private static final Map<String, String> GROUP_TITLE = new LinkedHashMap<>();
    private static final String[] SORTS = {"default", "rank", "date", "price", "title"};

    static {
        String[][] groups = {
                {"books", "book", "Books"}, {"magazines", "magazine", "Magazines"}, {"tknews", "newspaper", "Newspapers"},
                {"audios", "audio", "Audio"}, {"disneys", "disney", "Disney"}};
        for (String[] g : groups) {
            GROUP_KIND.put(g[0], g[1]);
            GROUP_TITLE.put(g[0], g[2]);
        }
    }

    /** A computed widget; its children are made when rendered. */
    final class Node {
        String id;
        String title;
        String description;
        String linkUrl;
        String defaultSort = "";
        int type;
        int itemType;
        boolean follow;
        State.Item item;
        /** True when the children are items, so a page of them is shown. */
        boolean itemList;
        Supplier<List<Node>> children = Collections::emptyList;
    }

    /** Items in a list's order, with the list's title and default sort. */
    private static final class ItemList {
        String title;
        String defaultSort;
        int itemType;
        List<State.Item> items;

        ItemList(String title, String defaultSort, int itemType, List<State.Item> items) {
            this.title = title;
            this.defaultSort = defaultSort;
            this.itemType = itemType;
            this.items = items;
        }
    }

    private final State state;
    private final State.User user;
    private final boolean hideMature;
    private final String base;

    /**
     * @param user the caller, null for a guest (follow marks come from it)
     * @param hideMature drop mature items (the HideMature header)
     * @param base the service's base URL as the caller used it, ending in "/", for image URLs
     */
    Widgets(State state, State.User user, boolean hideMature, String base) {
        this.state = state;
        this.user = user;
        this.hideMature = hideMature;
        this.base = base;
    }

    /** The widget of an id, or null when the id names nothing. */
    Node resolve(String id) {
        if (id == null || id.isEmpty()) return null;
        if (id.endsWith(".sort")) {
            String base = id.substring(0, id.length() - ".sort".length());
            ItemList list = list(base);
            return list == null ? null : sortMenu(id, base, list);
        }
        State.Page page = state.pages.get(id);
        if (page != null) return pageNode(page);
        Node group = group(id);
        if (group != null) return group;
        // A browsed author or publisher holds their list, which the browse screens open next.
        if (id.matches("0\\.browse\\.(author|publisher_book|publisher_magazine)\\.[^.]+") && list(id) != null) {
            Node person = node(id, list(id).title, LINKS, null);
            person.children = () -> List.of(resolve(id + ".default"));
            return person;
        }
        ItemList list = list(id);
        return list == null ? null : listNode(id, list);
    }

    /** The widget as the app's WidgetInfo reads it, with two levels of children. */
    JsonObject render(Node node) {
        return render(node, 0, 1, null);
    }

    /** Children start..start+length of a widget, each rendered with one level of its own. */
    JsonArray page(Node node, int start, int length) {
        JsonArray out = new JsonArray();
        List<Node> children = node.children.get();
        for (int i = Math.max(0, start); i < children.size() && i < start + length; i++) {
            out.add(render(children.get(i), 1, i + 1, node.id));
        }
        return out;
    }

    private JsonObject render(Node node, int depth, int order, String parentId) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", node.id);
        o.addProperty("Title", node.title);
        o.addProperty("Description", node.description);
        o.addProperty("Type", node.type);
        o.addProperty("ItemType", node.itemType);
        o.addProperty("LinkUrl", node.linkUrl);
        o.addProperty("OrderWidget", order);
        o.addProperty("ParentId", 0);
        o.addProperty("ParentPredefinedId", parentId);
        o.addProperty("PredefinedId", node.item == null ? node.id : null);
        o.addProperty("DefaultSort", node.defaultSort);
        o.addProperty("IsFollow", node.follow);
        o.addProperty("HeadImageUrl", "");
        JsonArray params = new JsonArray();
        if (node.item != null) addItem(o, params, node.item);
        else o.addProperty("IsMatureContent", false);
        o.add("OptionalParams", params);

        JsonArray subs = new JsonArray();
        if (depth < 2) {
            List<Node> children = node.children.get();
            int limit = !node.itemList ? children.size() : depth == 0 ? FIRST_PAGE : SECTION_ITEMS;
            for (int i = 0; i < children.size() && i < limit; i++) {
                subs.add(render(children.get(i), depth + 1, i + 1, node.id));
            }
        }
        o.add("Subwidgets", subs);
        return o;
    }

    private void addItem(JsonObject o, JsonArray params, State.Item item) {
        o.addProperty("ItemCode", item.code);
        o.addProperty("ImageUrl", Covers.url(base, item.code));
        o.addProperty("Price", item.isFree() ? "FREE" : String.format(Locale.ROOT, "%.2f", item.price));
        o.addProperty("IsMatureContent", item.mature);
        o.addProperty("IsGetSample", item.sample);
        if (item.copies > 0) o.addProperty("RemainingIssue", state.available(item.code));
        List<State.Review> reviews = state.reviewsOf(item.code);
        if (!reviews.isEmpty()) {
            double sum = 0;
            for (State.Review r : reviews) sum += r.rating;
            param(params, "AverageRating", String.format(Locale.ROOT, "%.1f", sum / reviews.size()));
        }
        param(params, "NumberOfReview", String.valueOf(reviews.size()));
        if (item.listPrice > item.price && !item.isFree()) {
            long percent = Math.round(100 * (item.listPrice - item.price) / item.listPrice);
            param(params, "Save", " (-" + percent + "%)");
            param(params, "HighlightedColor", "red");
        } else if (item.isFree()) {
            param(params, "HighlightedColor", "green");
        }
        // The app reads the highlighted text as the item's issue code (BookViewHolder).
        param(params, "HighlightedText", item.code);
    }

    private static void param(JsonArray params, String key, String value) {
        JsonObject p = new JsonObject();
        p.addProperty("Key", key);
        p.addProperty("Value", value);
        params.add(p);
    }

    // ---------------------------------------------------------------- pages and groups

    private Node pageNode(State.Page page) {
        Node n = node(page.id, page.title, LINKS, null);
        n.children = () -> {
            List<Node> sections = new ArrayList<>();
            for (State.Section s : page.sections) {
                Node section = s.widget != null ? resolve(s.widget) : listNode(s.id, sectionList(s));
                if (section == null) continue;
                if (s.title != null) section.title = s.title;
                if (s.type != 0) section.type = s.type;
                sections.add(section);
            }
            return sections;
        };
        return n;
    }

    private ItemList sectionList(State.Section s) {
        List<State.Item> items = new ArrayList<>();
        for (String code : s.items) {
            State.Item item = state.items.get(code);
            if (item != null) items.add(item);
        }
        return new ItemList(s.title, "Default", 0, visible(items));
    }

    private Node group(String id) {
        if (id.equals("0.categories") || id.equals("0.categories_top")) {
            boolean top = id.equals("0.categories_top");
            Node n = node(id, top ? "Top charts" : "Categories", LINKS, null);
            n.children = () -> {
                List<Node> groups = new ArrayList<>();
                for (String g : GROUP_KIND.keySet()) {
                    Node group = categoryGroup(g);
                    if (group.children.get().isEmpty()) continue;
                    if (top) group.title = "Top " + group.title;
                    groups.add(group);
                }
                return groups;
            };
            return n;
        }
        if (id.startsWith("0.categories.") && GROUP_KIND.containsKey(id.substring("0.categories.".length()))) {
            return categoryGroup(id.substring("0.categories.".length()));
        }
        switch (id) {
            case "0.promotions": {
                Node n = node(id, "Promotions", LINKS, null);
                n.children = () -> List.of(node(id + ".begindate", "Newest", SORT, null),
                        node(id + ".enddate", "Ending soon", SORT, null));
                return n;
            }
            case "0.follow_book":
            case "0.follow_magazine": {
                Node n = node(id, id.endsWith("book") ? "Followed books" : "Followed magazines", LINKS, null);
                n.itemType = id.endsWith("book") ? 1 : 2;
                n.defaultSort = "Date";
                n.children = () -> {
                    List<Node> options = new ArrayList<>();
                    for (String sort : SORTS) {
                        Node option = node(id + "." + sort, sort.substring(0, 1).toUpperCase(Locale.ROOT) + sort.substring(1), SORT, null);
                        option.itemType = n.itemType;
                        options.add(option);
                    }
                    return options;
                };
                return n;
            }
            case "0.browse.author":
                return people(id, "Authors", state.authors, i -> true, "author", true);
            case "0.browse.publisher_book":
                return people(id, "Publishers", state.publishers, Widgets::isBook, "publisher", false);
            case "0.browse.publisher_magazine":
                return people(id, "Publishers", state.publishers, Widgets::isPeriodical, "publisher", false);
            case "0.browse.magazine": {
                Node n = node(id, "Magazines", LINKS, null);
                n.children = () -> {
                    List<Node> links = new ArrayList<>();
                    for (State.Magazine m : state.magazines.values()) {
                        Node link = link(id + "." + m.code, m.title, kindType(m.kind));
                        link.description = m.description;
                        link.follow = user != null && user.follows("magazine", m.code);
                        links.add(link);
                    }
                    return links;
                };
                return n;
            }
            default:
                return null;
        }
    }

    private Node categoryGroup(String group) {
        String id = "0.categories." + group;
        Node n = node(id, GROUP_TITLE.get(group), LINKS, null);
        n.itemType = kindType(GROUP_KIND.get(group));
        n.children = () -> {
            List<Node> links = new ArrayList<>();
            for (State.Category c : state.categories.values()) {
                if (!c.group.equals(group)) continue;
                Node link = link(id + "." + c.code, c.title, n.itemType);
                link.follow = user != null && user.follows("category", c.code);
                links.add(link);
            }
            return links;
        };
        return n;
    }

    /** Authors or publishers that have at least one matching item, each a link to their items. */
    private Node people(String id, String title, Map<String, State.Named> people, Predicate<State.Item> kind,
                        String followKind, boolean authors) {
        Node n = node(id, title, LINKS, null);
        n.children = () -> {
            List<Node> links = new ArrayList<>();
            for (State.Named p : people.values()) {
                if (byPerson(p.code, authors, kind).isEmpty()) continue;
                Node link = link(id + "." + p.code, p.name, 0);
                link.follow = user != null && user.follows(followKind, p.code);
                links.add(link);
            }
            return links;
        };
        return n;
    }

    private List<State.Item> byPerson(String code, boolean authors, Predicate<State.Item> kind) {
        List<State.Item> items = new ArrayList<>();
        for (State.Item i : state.items.values()) {
            boolean match = authors ? i.authors.contains(code) : code.equals(i.publisher);
            if (match && kind.test(i)) items.add(i);
        }
        return items;
    }

    // ---------------------------------------------------------------- lists

    private ItemList list(String id) {
        Matcher follow = FOLLOW_QUERY.matcher(id);
        if (follow.matches()) return list(follow.group(1) + "." + follow.group(3) + follow.group(2));
        follow = FOLLOW_LIST.matcher(id);
        if (follow.matches()) return followed(follow.group(1).equals("book"), follow.group(2));
        for (String suffix : new String[]{".desc", ".paid", ".free"}) {
            if (!id.endsWith(suffix)) continue;
            ItemList base = list(id.substring(0, id.length() - suffix.length()));
            if (base == null) return null;
            List<State.Item> items = new ArrayList<>();
            for (State.Item i : base.items) {
                if (suffix.equals(".desc") || i.isFree() == suffix.equals(".free")) items.add(i);
            }
            if (suffix.equals(".desc")) Collections.reverse(items);
            return new ItemList(base.title, base.defaultSort, base.itemType, items);
        }
        for (String sort : SORTS) {
            if (!id.endsWith("." + sort)) continue;
            ItemList base = list(id.substring(0, id.length() - sort.length() - 1));
            if (base == null) return null;
            List<State.Item> items = new ArrayList<>(base.items);
            if (!sort.equals("default")) items.sort(order(sort));
            return new ItemList(base.title, base.defaultSort, base.itemType, items);
        }

        Matcher m = RANKED.matcher(id);
        if (m.matches()) {
            String kind = m.group(2);
            if (!GROUP_KIND.containsValue(kind)) return null;
            boolean free = m.group(3).equals("free");
            boolean top = m.group(1).equals("topseller");
            List<State.Item> items = ofKind(i -> i.kind.equals(kind) && i.isFree() == free);
            items.sort(order(top ? "rank" : "date"));
            String group = GROUP_TITLE.get(groupOf(kind));
            String title = (top ? "Top " : "New ") + group.toLowerCase(Locale.ROOT) + (free ? " (free)" : " (paid)");
            return new ItemList(title, top ? "Rank" : "Date", kindType(kind), items);
        }
        if (id.startsWith("0.categories.")) {
            String[] parts = id.substring("0.categories.".length()).split("\\.", 2);
            State.Category c = parts.length == 2 ? state.categories.get(parts[1]) : null;
            if (c == null || !c.group.equals(parts[0])) return null;
            String kind = GROUP_KIND.get(c.group);
            List<State.Item> items = ofKind(i -> i.kind.equals(kind) && i.categories.contains(c.code));
            items.sort(order("rank"));
            return new ItemList(c.title, "Rank", kindType(kind), items);
        }
        ItemList browse = browseList(id);
        if (browse != null) return browse;
        if (id.equals("0.feature.book.internaltest") || id.equals("0.feature.magazine.internaltest")) {
            String kind = id.contains(".book.") ? "book" : "magazine";
            List<State.Item> items = ofKind(i -> i.kind.equals(kind));
            items.sort(order("rank"));
            return new ItemList(kind.equals("book") ? "All books" : "All magazines", "Rank", kindType(kind), items);
        }
        for (State.Page p : state.pages.values()) {
            for (State.Section s : p.sections) {
                if (id.equals(s.id)) return sectionList(s);
            }
        }
        return null;
    }

    /**
     * Books (and Disney books) or issues of what the caller follows: authors, publishers,
     * categories, or all three ("all"; issues also by followed magazine), newest first. A guest
     * follows nothing.
     */
    private ItemList followed(boolean books, String filter) {
        List<State.Item> items = ofKind(i -> (books ? isBook(i) : isPeriodical(i)) && user != null && (
                (filter.equals("all") || filter.equals("author")) && i.authors.stream().anyMatch(a -> user.follows("author", a))
                || (filter.equals("all") || filter.equals("publisher")) && user.follows("publisher", i.publisher)
                || (filter.equals("all") || filter.equals("category")) && i.categories.stream().anyMatch(c -> user.follows("category", c))
                || filter.equals("all") && i.magazine != null && user.follows("magazine", i.magazine.code)));
        items.sort(order("date"));
        return new ItemList(books ? "Followed books" : "Followed magazines", "Date", books ? 1 : 2, items);
    }

    /** A list widget of the given items in their order (less mature ones when hidden). */
    Node listOf(String id, String title, List<State.Item> items) {
        return listNode(id, new ItemList(title, "Default", 0, visible(new ArrayList<>(items))));
    }

    private ItemList browseList(String id) {
        String[][] browse = {{"0.browse.author.", "author"}, {"0.browse.publisher_book.", "book"},
                {"0.browse.publisher_magazine.", "magazine"}, {"0.browse.magazine.", "title"}};
        for (String[] b : browse) {
            if (!id.startsWith(b[0])) continue;
            String code = id.substring(b[0].length());
            List<State.Item> items;
            String title;
            switch (b[1]) {
                case "author":
                    if (!state.authors.containsKey(code)) return null;
                    title = state.authors.get(code).name;
                    items = visible(byPerson(code, true, i -> true));
                    break;
                case "title":
                    State.Magazine mag = state.magazines.get(code);
                    if (mag == null) return null;
                    title = mag.title;
                    items = ofKind(i -> i.magazine == mag);
                    items.sort(order("date"));
                    return new ItemList(title, "Date", kindType(mag.kind), items);
                default:
                    if (!state.publishers.containsKey(code)) return null;
                    title = state.publishers.get(code).name;
                    items = visible(byPerson(code, false, b[1].equals("book") ? Widgets::isBook : Widgets::isPeriodical));
                    break;
            }
            items.sort(order("rank"));
            return new ItemList(title, "Rank", 0, items);
        }
        return null;
    }

    private Node listNode(String id, ItemList list) {
        Node n = link(id, list.title, list.itemType);
        n.type = ROW;
        n.defaultSort = list.defaultSort;
        n.itemList = true;
        n.children = () -> {
            List<Node> nodes = new ArrayList<>();
            for (State.Item i : list.items) nodes.add(itemNode(i));
            return nodes;
        };
        return n;
    }

    private Node sortMenu(String id, String base, ItemList list) {
        Node n = node(id, list.title, LINKS, null);
        n.itemType = list.itemType;
        n.defaultSort = list.defaultSort;
        n.children = () -> {
            List<Node> options = new ArrayList<>();
            List<String> sorts = new ArrayList<>(List.of("Rank", "Date", "Price", "Title"));
            // A list in its own order (a section's picks) offers that order too, as its default.
            if (list.defaultSort.equals("Default")) sorts.add(0, "Default");
            for (String sort : sorts) {
                Node option = node(base + "." + sort.toLowerCase(Locale.ROOT), sort, SORT, null);
                option.itemType = list.itemType;
                options.add(option);
            }
            return options;
        };
        return n;
    }

    private Node itemNode(State.Item item) {
        Node n = node(item.code, item.fullTitle(), ITEM, shopLink(item));
        n.item = item;
        n.itemType = item.contentType();
        n.description = describe(item);
        return n;
    }

    private String describe(State.Item item) {
        if (item.magazine != null) {
            State.Named p = state.publishers.get(item.publisher);
            return p == null ? "" : p.name;
        }
        List<String> names = new ArrayList<>();
        for (String a : item.authors) {
            State.Named author = state.authors.get(a);
            if (author != null) names.add(author.name);
        }
        return String.join(", ", names);
    }

    /** The app's shop deep link for an item (DeepLinkHandler.openShop). */
    static String shopLink(State.Item item) {
        switch (item.kind) {
            case "magazine":
            case "newspaper":
                return "melnevex://shop/magazine/issue?id=" + item.code;
            case "audio":
                return "melnevex://shop/audio/issue?id=" + item.code;
            default:
                return "melnevex://shop/book/issue?id=" + item.code;
        }
    }

    private Node node(String id, String title, int type, String linkUrl) {
        Node n = new Node();
        n.id = id;
        n.title = title;
        n.type = type;
        n.linkUrl = linkUrl;
        return n;
    }

    private Node link(String id, String title, int itemType) {
        Node n = node(id, title, LINK, "melnevex://widget/list?id=" + id);
        n.itemType = itemType;
        return n;
    }

    /** Items matching a test, in data order, less mature ones when the caller hides them. */
    private List<State.Item> ofKind(Predicate<State.Item> test) {
        List<State.Item> items = new ArrayList<>();
        for (State.Item i : state.items.values()) {
            if (test.test(i)) items.add(i);
        }
        return visible(items);
    }

    private List<State.Item> visible(List<State.Item> items) {
        if (hideMature) items.removeIf(i -> i.mature);
        return items;
    }

    private static Comparator<State.Item> order(String sort) {
        Comparator<State.Item> byTitle = Comparator.comparing(i -> i.fullTitle().toLowerCase(Locale.ROOT));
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

    private static boolean isBook(State.Item i) {
        return i.kind.equals("book") || i.kind.equals("disney");
    }

    private static boolean isPeriodical(State.Item i) {
        return i.kind.equals("magazine") || i.kind.equals("newspaper");
    }

    private static String groupOf(String kind) {
        for (Map.Entry<String, String> e : GROUP_KIND.entrySet()) {
            if (e.getValue().equals(kind)) return e.getKey();
        }
        return null;
    }

    private static int kindType(String kind) {
        return State.contentType(kind);
    }
}
