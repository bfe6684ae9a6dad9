package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * The shop service (the app's ServiceUrls.getShopUrl(), BookstoreShopService.svc/json): every
 * call is a POST of a JSON body holding tokenContext, answered as {"<Call>Result": ...}, the
 * shape of the app's *RequestResult classes. The caller is the token of the Authorization header,
 * else tokenContext.TokenKey ("Guest": no user). Calls about the caller's own things (wishes,
 * follows, reviews, messages, purchase checks) answer 401 to a guest.
 * <p>
 * Item ids of the rating, review and message calls are "bookcode_X", "magazinecode_X" or
 * "issuecode_X"; reviews and messages of an issue belong to its magazine, as the app reviews a
 * magazine by its head code. Cover images are GET cover/{code}.png below the base URL.
 */
final class ShopService extends Service {

    static final String CURRENCY = "THB";
    /** Days a copy is lent for (SkillLaneInfo.DaysLimit). */
    static final int LOAN_DAYS = 14;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter RETURN_DATE = DateTimeFormatter.ofPattern("ddMMyyyy");
    private static final DateTimeFormatter PROMOTION_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final String[] ITEM_ID_PREFIXES = {"bookcode_", "magazinecode_", "issuecode_"};

    ShopService(State state) {
        super(state);
        on("POST", "GetWidgetInfo", this::getWidgetInfo);
        on("POST", "GetSubWidgetInfo", this::getSubWidgetInfo);
        on("POST", "GetWidgetBackIssueMagazine", this::getWidgetBackIssueMagazine);
        on("POST", "GetBookInfos", ex -> itemInfos(ex, "bookCodes", "GetBookInfosResult"));
        on("POST", "GetMagazineIssueInfos", ex -> itemInfos(ex, "magazineIssueCodes", "GetMagazineIssueInfosResult"));
        on("POST", "GetBookRelate", this::getBookRelate);
        on("POST", "GetMetaBookInfos", this::getMetaBookInfos);
        on("POST", "GetMagazineInfosEx", this::getMagazineInfosEx);
        on("POST", "GetMetaMagazineIssueInfos", this::getMetaMagazineIssueInfos);
        on("POST", "GetMetaMagazineInfos", this::getMetaMagazineInfos);
        on("POST", "GetSkilllaneCourseInfos", this::getSkilllaneCourseInfos);
        on("POST", "GetItemRating", this::getItemRating);
        on("POST", "GetItemMessage", this::getItemMessage);
        on("POST", "SubmitItemReview", this::submitItemReview);
        on("POST", "SubmitItemMessage", this::submitItemMessage);
        on("POST", "GetPromotionInfo", this::getPromotionInfo);
        on("POST", "GetUserFollowInfo", this::getUserFollowInfo);
        on("POST", "GetUserWishBookInfo", ex -> wishes(ex, true));
        on("POST", "GetUserWishMagazineInfo", ex -> wishes(ex, false));
        on("POST", "IsUserWishBook", ex -> isWish(ex, "bookCode", "IsUserWishBookResult"));
        on("POST", "IsUserWishmagazine", ex -> isWish(ex, "issueCode", "IsUserWishmagazineResult"));
        on("POST", "GetItemURL", this::getItemUrl);
        on("POST", "CanPurchaseProductGooglePlay", this::canPurchaseProductGooglePlay);
        on("POST", "payment/{type}/user/{user}/{mode}", ex -> CheckoutService.openTransaction(state, ex));
        on("GET", "cover/{file}", Covers::png);
    }

    /**
     * IdRequest {id} -> WidgetRequestResult. An unknown id answers GetWidgetInfoResult null, which
     * the app's screens take as a failed fetch.
     */
    private Object getWidgetInfo(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        String id = ex.bodyString("id");
        JsonObject root = new JsonObject();
        synchronized (state) {
            Widgets widgets = widgets(ex, caller);
            Widgets.Node node = widgets.resolve(id);
            root.add("GetWidgetInfoResult", node == null ? JsonNull.INSTANCE : widgets.render(node));
        }
        return root;
    }

    /**
     * IdPagedRequest / IdPagedRangeRequest {id, start, length} -> SubWidgetRequestResult: the
     * widget's children from start. An unknown id, like a page past the end, is an empty list,
     * which the app takes as "nothing more".
     */
    private Object getSubWidgetInfo(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        String id = ex.bodyString("id");
        int start = ex.bodyInt("start", 0);
        int length = ex.bodyInt("length", Widgets.FIRST_PAGE);
        if (start < 0 || length < 0) throw new Exchange.HttpError(400, "start and length must not be negative");
        JsonObject root = new JsonObject();
        synchronized (state) {
            Widgets widgets = widgets(ex, caller);
            Widgets.Node node = widgets.resolve(id);
            root.add("GetSubWidgetInfoResult", node == null ? new JsonArray() : widgets.page(node, start, length));
        }
        return root;
    }

    /**
     * MagazineRangeRequest {magazineCode, start, length} -> WidgetListRequestResult: a magazine's
     * issues, newest first, as item widgets. The app's stands (WidgetSectionFragment) send the id
     * of a section's list link here, so the id of any list widget answers that list's items. An
     * unknown code is an empty list.
     */
    private Object getWidgetBackIssueMagazine(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        String code = ex.bodyString("magazineCode");
        int[] range = range(ex, 50);
        JsonObject root = new JsonObject();
        synchronized (state) {
            Widgets widgets = widgets(ex, caller);
            Widgets.Node node = null;
            if (code != null) {
                node = widgets.resolve(state.magazines.containsKey(code) ? "0.browse.magazine." + code : code);
            }
            boolean list = node != null && node.itemList;
            root.add("GetWidgetBackIssueMagazineResult", list ? widgets.page(node, range[0], range[1]) : new JsonArray());
        }
        return root;
    }

    /**
     * BookCodesRequest {bookCodes} / MagazineIssueCodesRequest {magazineIssueCodes} -> a list of
     * BookInfo, one per known code in the order asked (books, issues and audiobooks alike; the
     * app also asks GetMagazineIssueInfos for audiobooks). Unknown codes are left out, so an
     * unknown single code is an empty list ("Can't get info.").
     */
    private Object itemInfos(Exchange ex, String member, String result) throws Exception {
        Exchange.Caller caller = ex.caller();
        List<String> codes = strings(ex, member);
        JsonArray out = new JsonArray();
        synchronized (state) {
            for (String code : codes) {
                State.Item item = byCode(state.items, code);
                if (item != null && !item.kind.equals("course")) out.add(bookInfo(item, caller.user, ex.base()));
            }
        }
        return result(result, out);
    }

    /**
     * The entry of a code in any case: the app's deep links (melnevex://book/{code} and the
     * like) lowercase the code they carry before they ask for it.
     */
    private static <T> T byCode(Map<String, T> map, String code) {
        T found = map.get(code);
        if (found != null || code == null) return found;
        for (Map.Entry<String, T> e : map.entrySet()) {
            if (e.getKey().equalsIgnoreCase(code)) return e.getValue();
        }
        return null;
    }

    /**
     * BookRangeRequest {bookCode, start, length} -> ListBookRelateResult (item widgets). For a
     * book (what the app sends): books sharing an author or a category with it. For "_All": books
     * sharing an author or a category with what the caller owns or wishes for, less what they
     * own; for a guest, or when nothing relates, every book the caller does not own. Best
     * sellers first.
     */
    private Object getBookRelate(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        String code = ex.bodyString("bookCode");
        int[] range = range(ex, 20);
        JsonObject root = new JsonObject();
        synchronized (state) {
            State.User user = caller.user;
            List<State.Item> related;
            if (code == null || code.equals("_All")) {
                List<State.Item> liked = new ArrayList<>();
                if (user != null) {
                    for (String c : user.owns) addIfKnown(liked, c);
                    for (String c : user.wishlist) addIfKnown(liked, c);
                }
                Predicate<State.Item> notOwned = i -> user == null || !user.owns.contains(i.code);
                related = books(i -> notOwned.test(i) && liked.stream().anyMatch(l -> relates(l, i)));
                if (related.isEmpty()) related = books(notOwned);
            } else {
                State.Item book = state.items.get(code);
                related = book == null ? List.of() : books(i -> i != book && relates(book, i));
            }
            related.sort(bySales());
            Widgets widgets = widgets(ex, caller);
            Widgets.Node node = widgets.listOf("0.related." + code, "Related books", related);
            root.add("GetBookRelateResult", widgets.page(node, range[0], range[1]));
        }
        return root;
    }

    /**
     * CategorySearchRequest / CategoryKeywordPagedRequest {categoryCode, keyword, start, length}
     * -> MetaBookRequestResult: the codes of the books (and Disney books) whose title, authors,
     * publisher, categories or code hold the keyword (any case; a blank keyword holds all), in
     * the category ("_All" or empty: any), best sellers first. Each entry carries its index in
     * the whole result and the result's size.
     */
    private Object getMetaBookInfos(Exchange ex) throws Exception {
        ex.caller();
        String category = ex.bodyString("categoryCode");
        String keyword = ex.bodyString("keyword");
        int[] range = range(ex, 20);
        List<Meta> hits = new ArrayList<>();
        synchronized (state) {
            for (State.Item item : books(i -> inCategory(i.categories, category) && matches(keyword, searchText(i)))) {
                if (!(ex.hideMature() && item.mature)) hits.add(new Meta(item.code, item.title + item.price, item.sales, item.title));
            }
        }
        return result("GetMetaBookInfosResult", metas(bestSelling(hits), range));
    }

    /**
     * CategoryOptionsRequest {categoryCode, optionalParams [{Key start|keyword|length, Value}]}
     * -> MetaMagazineRequestResult: the codes of the magazines and newspapers whose title,
     * publisher, description, categories or code hold the keyword, best selling first.
     */
    private Object getMetaMagazineInfos(Exchange ex) throws Exception {
        ex.caller();
        String category = ex.bodyString("categoryCode");
        Map<String, String> options = new LinkedHashMap<>();
        JsonElement params = ex.jsonBody().get("optionalParams");
        if (params != null && params.isJsonArray()) {
            for (JsonElement p : params.getAsJsonArray()) {
                if (!p.isJsonObject()) continue;
                JsonElement key = p.getAsJsonObject().get("Key");
                JsonElement value = p.getAsJsonObject().get("Value");
                if (key != null && !key.isJsonNull() && value != null && !value.isJsonNull()) {
                    options.put(key.getAsString(), value.getAsString());
                }
            }
        }
        int[] range = {number(options.get("start"), 0), number(options.get("length"), 20)};
        if (range[0] < 0 || range[1] < 0) throw new Exchange.HttpError(400, "start and length must not be negative");
        List<Meta> hits = new ArrayList<>();
        synchronized (state) {
            for (State.Magazine m : state.magazines.values()) {
                State.Named publisher = state.publishers.get(m.publisher);
                String text = m.title + " " + (publisher == null ? "" : publisher.name) + " " + m.description
                        + " " + m.code + " " + categoryTitles(m.categories);
                if (!inCategory(m.categories, category) || !matches(options.get("keyword"), text)) continue;
                int sales = 0;
                for (State.Item issue : m.issues) sales += issue.sales;
                hits.add(new Meta(m.code, m.title + m.issues.size(), sales, m.title));
            }
        }
        return result("GetMetaMagazineInfosResult", metas(bestSelling(hits), range));
    }

    /**
     * MagazineTypeRangeRequest {magazineCode, start, length} -> MetaMagazineIssueRequestResult:
     * the codes of the magazine's issues, newest first (an issue code stands for its magazine).
     * An unknown code is an empty list.
     */
    private Object getMetaMagazineIssueInfos(Exchange ex) throws Exception {
        ex.caller();
        String code = ex.bodyString("magazineCode");
        int[] range = range(ex, 20);
        List<Meta> hits = new ArrayList<>();
        synchronized (state) {
            State.Magazine magazine = magazineOf(code);
            if (magazine != null) {
                List<State.Item> issues = new ArrayList<>(magazine.issues);
                issues.sort(Comparator.comparing((State.Item i) -> i.released).reversed());
                for (State.Item issue : issues) {
                    if (!(ex.hideMature() && issue.mature)) hits.add(new Meta(issue.code, issue.title + issue.price, issue.sales, issue.title));
                }
            }
        }
        return result("GetMetaMagazineIssueInfosResult", metas(hits, range));
    }

    /**
     * MagazineCodesRequest / MagazineCodesArrayRequest {magazineCodes} -> MagazineRequestResult:
     * a MagazineInfo per known magazine code, with its newest issue as LatestIssue.
     */
    private Object getMagazineInfosEx(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        List<String> codes = strings(ex, "magazineCodes");
        JsonArray out = new JsonArray();
        synchronized (state) {
            for (String code : codes) {
                State.Magazine m = byCode(state.magazines, code);
                if (m != null) out.add(magazineInfo(m, caller.user, ex.base()));
            }
        }
        return result("GetMagazineInfosExResult", out);
    }

    /**
     * CourseIdsRequest {courseIds} -> SkillLaneRequestResult: per known course id, its code, name
     * and lending state (copies, copies left, the next return date as ddMMyyyy).
     */
    private Object getSkilllaneCourseInfos(Exchange ex) throws Exception {
        ex.caller();
        JsonElement ids = ex.jsonBody().get("courseIds");
        JsonArray out = new JsonArray();
        if (ids != null && ids.isJsonArray()) {
            synchronized (state) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    State.Item course = state.items.get(id.getAsString());
                    if (course == null || !course.kind.equals("course")) continue;
                    int remaining = state.available(course.code);
                    LocalDate back = nextReturn(course.code);
                    JsonObject o = new JsonObject();
                    o.addProperty("BookId", id.getAsInt());
                    o.addProperty("Code", course.code);
                    o.addProperty("CourseId", id.getAsInt());
                    o.addProperty("DaysLimit", course.copies > 0 ? LOAN_DAYS : 0);
                    o.addProperty("Name", course.title);
                    o.addProperty("RemainingIssues", remaining);
                    o.addProperty("ReserverCount", 0);
                    o.addProperty("ReturnDate", back == null ? null : back.format(RETURN_DATE));
                    o.addProperty("TotalIssue", course.copies);
                    out.add(o);
                }
            }
        }
        return result("GetSkilllaneCourseInfosResult", out);
    }

    /**
     * ItemTokenRequest {itemId} -> ItemRatingRequestResult: the number of reviews, their average
     * and how many gave each of 1 to 5 stars. 404 for an item the shop does not hold.
     */
    private Object getItemRating(Exchange ex) throws Exception {
        ex.caller();
        String itemId = ex.bodyString("itemId");
        JsonObject o = new JsonObject();
        synchronized (state) {
            String target = target(itemId);
            int[] stars = new int[6];
            int sum = 0;
            List<State.Review> reviews = state.reviewsOf(target);
            for (State.Review r : reviews) {
                stars[Math.max(1, Math.min(5, r.rating))]++;
                sum += r.rating;
            }
            o.addProperty("ItemId", itemId);
            o.addProperty("NumberOfReview", reviews.size());
            o.addProperty("OverallRating", reviews.isEmpty() ? 0 : Math.round(10f * sum / reviews.size()) / 10f);
            for (int i = 1; i <= 5; i++) o.addProperty("Rate" + i, stars[i]);
        }
        return result("GetItemRatingResult", o);
    }

    /**
     * {itemId, start, length} (ObItemChatRequest) -> ItemChatRequestResult: the reviews and
     * messages on the item, newest first; MelnevexVeriflyPurchase marks a writer who owns it.
     */
    private Object getItemMessage(Exchange ex) throws Exception {
        ex.caller();
        String itemId = ex.bodyString("itemId");
        int[] range = range(ex, 5);
        JsonArray out = new JsonArray();
        synchronized (state) {
            String target = target(itemId);
            String name = titleOf(target);
            List<JsonObject> entries = new ArrayList<>();
            for (State.Review r : state.reviewsOf(target)) entries.add(chat(name, target, r.user, r.subject, r.text, r.date));
            for (State.ItemMessage m : state.itemMessages) {
                if (m.item.equals(target)) entries.add(chat(name, target, m.user, m.subject, m.text, m.date));
            }
            entries.sort(Comparator.comparing((JsonObject o) -> o.get("CreateDate").isJsonNull() ? "" : o.get("CreateDate").getAsString()).reversed());
            for (int i = range[0]; i < entries.size() && i < range[0] + range[1]; i++) out.add(entries.get(i));
        }
        return result("GetItemMessageResult", out);
    }

    /**
     * ReviewItemRequest {itemId, review {Rating, ReviewText, Subject, ...}} -> {SubmitItemReviewResult:
     * true}. The writer is the caller (the token), not the body's Reviewer or UserId; a second
     * review of the same item replaces the first. 400 for a rating outside 1 to 5.
     */
    private Object submitItemReview(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String itemId = ex.bodyString("itemId");
        JsonObject review = object(ex, "review");
        int rating = intOf(review, "Rating");
        if (rating < 1 || rating > 5) throw new Exchange.HttpError(400, "Rating must be 1 to 5");
        synchronized (state) {
            String target = target(itemId);
            state.reviews.removeIf(r -> r.item.equals(target) && r.user == user.userId);
            State.Review r = new State.Review();
            r.item = target;
            r.user = user.userId;
            r.rating = rating;
            r.subject = stringOf(review, "Subject");
            r.text = stringOf(review, "ReviewText");
            r.date = LocalDateTime.now().format(STAMP);
            state.reviews.add(r);
        }
        return result("SubmitItemReviewResult", Exchange.GSON.toJsonTree(true));
    }

    /**
     * MessageItemRequest {itemId, message {MessageText, Subject}} -> {SubmitItemMessageResult:
     * true}, written by the caller. 400 for an empty text.
     */
    private Object submitItemMessage(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String itemId = ex.bodyString("itemId");
        JsonObject message = object(ex, "message");
        String text = stringOf(message, "MessageText");
        if (text == null || text.isBlank()) throw new Exchange.HttpError(400, "The message is empty");
        synchronized (state) {
            State.ItemMessage m = new State.ItemMessage();
            m.item = target(itemId);
            m.user = user.userId;
            m.subject = stringOf(message, "Subject");
            m.text = text;
            m.date = LocalDateTime.now().format(STAMP);
            state.itemMessages.add(m);
        }
        return result("SubmitItemMessageResult", Exchange.GSON.toJsonTree(true));
    }

    /**
     * SortedPagedRequest {sortId, start, length} -> GetPromotionRequestResult: the promotions
     * running now, "0.promotions.begindate" newest first, "0.promotions.enddate" ending soonest
     * first; OrderId is the place in that order (the app sorts each page by it). Another sortId
     * is an empty list.
     */
    private Object getPromotionInfo(Exchange ex) throws Exception {
        ex.caller();
        String sortId = ex.bodyString("sortId");
        int[] range = range(ex, 9);
        JsonElement ctx = ex.jsonBody().get("tokenContext");
        JsonElement appCode = ctx != null && ctx.isJsonObject() ? ctx.getAsJsonObject().get("AppCode") : null;
        JsonArray out = new JsonArray();
        synchronized (state) {
            LocalDateTime now = LocalDateTime.now();
            List<State.Promotion> running = new ArrayList<>();
            for (State.Promotion p : state.promotions) {
                if (!p.begin.isAfter(now) && p.end.isAfter(now)) running.add(p);
            }
            if ("0.promotions.begindate".equals(sortId)) {
                running.sort(Comparator.comparing((State.Promotion p) -> p.begin).reversed().thenComparingInt(p -> p.id));
            } else if ("0.promotions.enddate".equals(sortId)) {
                running.sort(Comparator.comparing((State.Promotion p) -> p.end).thenComparingInt(p -> p.id));
            } else {
                running.clear();
            }
            for (int i = range[0]; i < running.size() && i < range[0] + range[1]; i++) {
                State.Promotion p = running.get(i);
                State.Item item = p.item == null ? null : state.items.get(p.item);
                JsonObject o = new JsonObject();
                o.addProperty("AppCode", appCode == null || appCode.isJsonNull() ? null : appCode.getAsString());
                o.addProperty("PromotionId", p.id);
                o.addProperty("OrderId", i + 1);
                o.addProperty("Title", p.title);
                o.addProperty("SubTitle", p.subtitle);
                o.addProperty("Subject", p.subject);
                o.addProperty("Detail", p.detail);
                o.addProperty("ImageUrl", Covers.url(ex.base(), "promotion-" + p.id));
                o.addProperty("ImageWidth", 320);
                o.addProperty("ImageHeight", 120);
                o.addProperty("LinkUrl", item != null ? Widgets.shopLink(item)
                        : p.widget != null ? "melnevex://widget/list?id=" + p.widget : null);
                o.addProperty("CreatDate", p.begin.format(PROMOTION_DATE));
                o.addProperty("ExpiredDate", p.end.format(PROMOTION_DATE));
                out.add(o);
            }
        }
        return result("GetPromotionInfoResult", out);
    }

    /**
     * BinaryPayloadRequest {type: [1 book category, 2 magazine category, 3 author, 4 publisher]}
     * (no type: all four) -> GetUserFollowRequestResult: what the caller follows. Code is the
     * id of the followed thing's widget (the id the app sends to follow or unfollow it), Id its
     * place in the catalogue.
     */
    private Object getUserFollowInfo(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        List<Integer> types = new ArrayList<>();
        JsonElement type = ex.jsonBody().get("type");
        if (type != null && type.isJsonArray()) {
            for (JsonElement t : type.getAsJsonArray()) types.add(t.getAsInt());
        }
        if (types.isEmpty()) types = List.of(1, 2, 3, 4);
        JsonArray out = new JsonArray();
        synchronized (state) {
            int id = 0;
            for (State.Category c : state.categories.values()) {
                id++;
                int t = c.group.equals("magazines") || c.group.equals("tknews") ? 2 : 1;
                if (types.contains(t) && user.follows("category", c.code)) {
                    out.add(follow("0.categories." + c.group + "." + c.code, id, c.title, t));
                }
            }
            id = 0;
            for (State.Named a : state.authors.values()) {
                id++;
                if (types.contains(3) && user.follows("author", a.code)) out.add(follow("0.browse.author." + a.code, id, a.name, 3));
            }
            id = 0;
            for (State.Named p : state.publishers.values()) {
                id++;
                if (!types.contains(4) || !user.follows("publisher", p.code)) continue;
                boolean periodicals = state.magazines.values().stream().anyMatch(m -> p.code.equals(m.publisher));
                out.add(follow("0.browse.publisher_" + (periodicals ? "magazine." : "book.") + p.code, id, p.name, 4));
            }
        }
        return result("GetUserFollowInfoResult", out);
    }

    /**
     * PagedRequest / PagedRangeRequest {start, length} -> the caller's wished books (and Disney
     * books) or magazine issues as item widgets, the latest wish first.
     */
    private Object wishes(Exchange ex, boolean books) throws Exception {
        Exchange.Caller caller = ex.user();
        int[] range = range(ex, 20);
        JsonObject root = new JsonObject();
        synchronized (state) {
            List<State.Item> items = new ArrayList<>();
            for (String code : caller.user.wishlist) {
                State.Item i = state.items.get(code);
                if (i == null) continue;
                boolean book = i.kind.equals("book") || i.kind.equals("disney");
                boolean issue = i.kind.equals("magazine") || i.kind.equals("newspaper");
                if (books ? book : issue) items.add(0, i);
            }
            Widgets widgets = widgets(ex, caller);
            Widgets.Node node = widgets.listOf(books ? "0.wish.book" : "0.wish.magazine", "Wish list", items);
            root.add(books ? "GetUserWishBookInfoResult" : "GetUserWishMagazineInfoResult", widgets.page(node, range[0], range[1]));
        }
        return root;
    }

    /** BookIssueRequest {bookCode | issueCode} -> whether the code is on the caller's wish list. */
    private Object isWish(Exchange ex, String member, String result) throws Exception {
        State.User user = ex.user().user;
        String code = ex.bodyString(member);
        synchronized (state) {
            return result(result, Exchange.GSON.toJsonTree(code != null && user.wishlist.contains(code)));
        }
    }

    /**
     * ItemCodeRequest {itemType Book|Magazine, itemCode} -> ItemUrlResponse: the item's page on
     * the store's web site, the link the app shares. 404 for an unknown code.
     */
    private Object getItemUrl(Exchange ex) throws Exception {
        ex.caller();
        String code = ex.bodyString("itemCode");
        synchronized (state) {
            if (code == null || !state.items.containsKey(code) && !state.magazines.containsKey(code)) {
                throw new Exchange.HttpError(404, "No item " + code);
            }
        }
        return result("GetItemURLResult", Exchange.GSON.toJsonTree("http://www.bookstore.example/info.aspx?pid=" + code));
    }

    /**
     * GooglePlayProductRequest {googlePlayProductId} (the caller from the header token only) ->
     * {"d": CanPurchaseProductGooglePlayInfo}: ResultCode 0 when the caller may buy the item,
     * 1 for an unknown product, 2 when they own it already, 3 when it is free (added without a
     * purchase). Buying itself stays with Google Play and the redeem service; ResultCode 0 clears
     * the caller to buy the item there (RedeemService).
     */
    private Object canPurchaseProductGooglePlay(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String productId = ex.bodyString("googlePlayProductId");
        int code;
        String message;
        synchronized (state) {
            State.Item item = state.itemOfProduct(productId);
            if (item == null) {
                code = 1;
                message = "This product is not sold here.";
            } else if (user.owns.contains(item.code)) {
                code = 2;
                message = "You already have this item on your library.";
            } else if (item.isFree()) {
                code = 3;
                message = "This item is free.";
            } else {
                code = 0;
                message = null;
                state.playCleared.put(item.code, user.userId);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("__type", "CanPurchaseProductGooglePlayInfo");
        o.addProperty("IsSuccess", code == 0);
        o.addProperty("ResultCode", code);
        o.addProperty("Message", message);
        return result("d", o);
    }

    // ---------------------------------------------------------------- models

    /** The app's BookInfo of an item, for the caller (IsPurchased, their loan's ReturnDate). */
    private JsonObject bookInfo(State.Item item, State.User user, String base) {
        JsonObject o = new JsonObject();
        String released = item.released == null ? null : item.released + "T00:00:00";
        State.Named publisher = state.publishers.get(item.publisher);
        boolean periodical = item.magazine != null;
        o.addProperty("Code", item.code);
        o.addProperty("HeadCode", periodical ? item.magazine.code : item.code);
        o.addProperty("ParentCode", periodical ? item.magazine.code : null);
        o.addProperty("IssueName", item.title);
        o.addProperty("MagazineName", periodical ? item.magazine.title : item.title);
        o.addProperty("IssueDate", released);
        o.addProperty("MelnevexSaleDate", released);
        o.addProperty("Summary", item.description != null ? item.description : periodical ? item.magazine.description : null);
        o.addProperty("Author", authorNames(item));
        o.addProperty("AuthorLink", item.authors.isEmpty() ? "" : listLink("0.browse.author." + item.authors.get(0)));
        o.addProperty("Narrator", item.narrator);
        o.addProperty("Publisher", publisher == null ? "" : publisher.name);
        o.addProperty("PublisherLink", publisher == null ? ""
                : listLink("0.browse.publisher_" + (periodical ? "magazine." : "book.") + publisher.code));
        o.addProperty("Category", item.categories.isEmpty() ? null : categoryTitles(item.categories.subList(0, 1)));
        o.addProperty("BestSellerRank", rank(item, i -> i.kind.equals(item.kind)));
        for (int c = 0; c < 2; c++) {
            String prefix = c == 0 ? "Primary" : "Secondary";
            State.Category category = c < item.categories.size() ? state.categories.get(item.categories.get(c)) : null;
            o.addProperty("BestSeller" + prefix + "CateRank", category == null ? 0 : rank(item, i -> i.categories.contains(category.code)));
            o.addProperty(prefix + "CategoryName", category == null ? "" : category.title);
            o.addProperty(prefix + "CategoryLink", category == null ? "" : listLink("0.categories." + category.group + "." + category.code));
        }
        o.addProperty("CoverUrl", Covers.url(base, item.code));
        o.addProperty("PageCount", item.pages);
        o.addProperty("PrintListPrice", (float) (item.listPrice > 0 ? item.listPrice : item.price));
        o.addProperty("PrintListPriceCurrency", CURRENCY);
        o.addProperty("Type", typeName(item.kind));
        o.addProperty("IsPurchased", user != null && user.owns.contains(item.code));
        o.addProperty("IsGetSample", item.sample);
        o.addProperty("Available", true);
        o.addProperty("IsMatureContent", item.mature);
        o.addProperty("IsTKContent", item.copies > 0);
        o.addProperty("IsFreeContent", item.isFree());
        o.addProperty("IsNewspaper", item.kind.equals("newspaper"));
        int remaining = state.available(item.code);
        o.addProperty("TotalIssues", item.copies);
        o.addProperty("RemainingIssues", remaining);
        o.addProperty("ReserverCount", 0);
        LocalDate back = null;
        if (user != null) {
            for (State.Loan l : user.borrows) {
                if (l.code.equals(item.code) && !l.due.isBefore(LocalDate.now())) back = l.due;
            }
        }
        if (back == null && item.copies > 0 && remaining == 0) back = nextReturn(item.code);
        o.addProperty("ReturnDate", back == null ? null : back.format(RETURN_DATE));
        o.addProperty("Revision", 1);
        o.addProperty("Hash", hash(item.code, item.title, item.price));
        o.add("Prices", prices(item));
        JsonArray formats = new JsonArray();
        // 3 is EPUB, anything else PDF (the app's isEpubFormat); audiobooks have none.
        if (!item.kind.equals("audio")) formats.add(periodical ? 1 : 3);
        o.add("SupportedMediaFormats", formats);
        return o;
    }

    /** The app's MagazineInfo: a magazine with its newest issue as LatestIssue. */
    private JsonObject magazineInfo(State.Magazine m, State.User user, String base) {
        State.Item latest = null;
        for (State.Item issue : m.issues) {
            if (latest == null || issue.released.compareTo(latest.released) > 0) latest = issue;
        }
        JsonObject o = new JsonObject();
        o.addProperty("Code", m.code);
        o.addProperty("Name", m.title);
        o.addProperty("Description", m.description);
        o.addProperty("Summary", m.description);
        o.addProperty("CoverUrl", Covers.url(base, latest != null ? latest.code : m.code));
        o.add("LatestIssue", latest == null ? JsonNull.INSTANCE : bookInfo(latest, user, base));
        o.addProperty("MagazineIssueCount", m.issues.size());
        o.addProperty("RealPrice", latest == null ? 0 : (int) Math.round(latest.price));
        o.addProperty("RealPriceCurrency", CURRENCY);
        o.addProperty("Revision", 1);
        o.addProperty("Hash", hash(m.code, m.title, m.issues.size()));
        o.add("Subscriptions", new JsonArray());
        o.add("AutoSubscriptions", new JsonArray());
        return o;
    }

    /**
     * The prices of an item (PriceInfo): "FREE" for a free item, else the web (WEB_TH) and
     * carrier (AIS) prices, each with the item's product id as purchase code.
     */
    static JsonArray prices(State.Item item) {
        JsonArray out = new JsonArray();
        String[] methods = item.isFree() ? new String[]{"FREE"} : new String[]{"WEB_TH", "AIS"};
        for (String method : methods) {
            JsonObject p = new JsonObject();
            p.addProperty("Code", item.code);
            p.addProperty("ID", method + "_" + item.code);
            p.addProperty("InAppID", State.productId(item));
            p.addProperty("PurchaseCode", State.productId(item));
            p.addProperty("IsTest", false);
            p.addProperty("Method", method);
            p.addProperty("Price", item.price);
            p.addProperty("PriceText", priceText(item));
            p.addProperty("Currency", 0);
            p.addProperty("CurrencyCode", CURRENCY);
            p.addProperty("The1CardRewards", 0);
            out.add(p);
        }
        return out;
    }

    static String priceText(State.Item item) {
        return item.isFree() ? "Free" : String.format(Locale.ROOT, "%.2f %s", item.price, CURRENCY);
    }

    private JsonObject chat(String itemName, String target, int userId, String subject, String text, String date) {
        State.User writer = state.users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("CreateDate", date);
        o.addProperty("ItemName", itemName);
        o.addProperty("Messager", writer == null ? "" : writer.firstName + " " + writer.lastName);
        o.addProperty("MessageText", text);
        o.addProperty("Subject", subject);
        o.addProperty("UserId", userId);
        o.addProperty("UserType", 0);
        o.addProperty("MelnevexVeriflyPurchase", writer != null && owns(writer, target));
        return o;
    }

    private static JsonObject follow(String code, int id, String name, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Id", id);
        o.addProperty("Name", name);
        o.addProperty("Type", type);
        return o;
    }

    /** One code of a Meta* answer, with what it sorts by. */
    private static final class Meta {
        final String code;
        final String hashOf;
        final int sales;
        final String title;

        Meta(String code, String hashOf, int sales, String title) {
            this.code = code;
            this.hashOf = hashOf;
            this.sales = sales;
            this.title = title;
        }
    }

    private static List<Meta> bestSelling(List<Meta> hits) {
        hits.sort(Comparator.comparingInt((Meta m) -> -m.sales).thenComparing(m -> m.title.toLowerCase(Locale.ROOT)));
        return hits;
    }

    /** A page of the codes, each with its index in the whole list and the list's size. */
    private static JsonArray metas(List<Meta> hits, int[] range) {
        JsonArray out = new JsonArray();
        for (int i = range[0]; i < hits.size() && i < range[0] + range[1]; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("Code", hits.get(i).code);
            o.addProperty("Hash", hash(hits.get(i).hashOf));
            o.addProperty("Revision", 1);
            o.addProperty("SortIndex", i);
            o.addProperty("TotalResultLength", hits.size());
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private Widgets widgets(Exchange ex, Exchange.Caller caller) {
        return new Widgets(state, caller.user, ex.hideMature(), ex.base());
    }

    private static JsonObject result(String name, JsonElement value) {
        JsonObject root = new JsonObject();
        root.add(name, value);
        return root;
    }

    /** start and length of the body (length defaults as given); 400 when negative. */
    private static int[] range(Exchange ex, int length) throws Exception {
        int[] range = {ex.bodyInt("start", 0), ex.bodyInt("length", length)};
        if (range[0] < 0 || range[1] < 0) throw new Exchange.HttpError(400, "start and length must not be negative");
        return range;
    }

    private static int number(String value, int fallback) throws Exchange.HttpError {
        if (value == null) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Exchange.HttpError(400, value + " is not a number");
        }
    }

    /** A string array member of the body; absent or null is empty. */
    private static List<String> strings(Exchange ex, String name) throws Exception {
        JsonElement e = ex.jsonBody().get(name);
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (!e.isJsonArray()) throw new Exchange.HttpError(400, name + " is not a list");
        for (JsonElement s : e.getAsJsonArray()) {
            if (!s.isJsonNull()) out.add(s.getAsString());
        }
        return out;
    }

    private static JsonObject object(Exchange ex, String name) throws Exception {
        JsonElement e = ex.jsonBody().get(name);
        if (e == null || !e.isJsonObject()) throw new Exchange.HttpError(400, name + " is missing");
        return e.getAsJsonObject();
    }

    private static String stringOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOf(JsonObject o, String name) throws Exchange.HttpError {
        try {
            JsonElement e = o.get(name);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException e) {
            throw new Exchange.HttpError(400, name + " is not a number");
        }
    }

    /**
     * The code that an item id's reviews and messages belong to: the item, or for an issue its
     * magazine; 404 when the shop holds no such item or magazine.
     */
    private String target(String itemId) throws Exchange.HttpError {
        String code = itemId == null ? "" : itemId;
        for (String prefix : ITEM_ID_PREFIXES) {
            if (code.startsWith(prefix)) code = code.substring(prefix.length());
        }
        State.Item item = state.items.get(code);
        if (item != null) return item.magazine != null ? item.magazine.code : item.code;
        if (state.magazines.containsKey(code)) return code;
        throw new Exchange.HttpError(404, "No item " + itemId);
    }

    private String titleOf(String target) {
        State.Item item = state.items.get(target);
        return item != null ? item.title : state.magazines.get(target).title;
    }

    /** Owns the item, or for a magazine any of its issues. */
    private boolean owns(State.User user, String target) {
        State.Magazine m = state.magazines.get(target);
        if (m == null) return user.owns.contains(target);
        return m.issues.stream().anyMatch(i -> user.owns.contains(i.code));
    }

    private State.Magazine magazineOf(String code) {
        if (code == null) return null;
        State.Item item = state.items.get(code);
        return item != null && item.magazine != null ? item.magazine : state.magazines.get(code);
    }

    private void addIfKnown(List<State.Item> list, String code) {
        State.Item i = state.items.get(code);
        if (i != null) list.add(i);
    }

    /** Books and Disney books that pass the test, in data order. */
    private List<State.Item> books(Predicate<State.Item> test) {
        List<State.Item> out = new ArrayList<>();
        for (State.Item i : state.items.values()) {
            if ((i.kind.equals("book") || i.kind.equals("disney")) && test.test(i)) out.add(i);
        }
        return out;
    }

    /** Shares an author or a category. */
    private static boolean relates(State.Item a, State.Item b) {
        return a.authors.stream().anyMatch(b.authors::contains) || a.categories.stream().anyMatch(b.categories::contains);
    }

    private static Comparator<State.Item> bySales() {
        return Comparator.comparingInt((State.Item i) -> -i.sales).thenComparing(i -> i.title);
    }

    /** 1-based place by sales among the items that pass the test. */
    private int rank(State.Item item, Predicate<State.Item> among) {
        int rank = 1;
        for (State.Item i : state.items.values()) {
            if (i != item && among.test(i) && bySales().compare(i, item) < 0) rank++;
        }
        return rank;
    }

    /** The first day a copy now on loan comes back, or null. */
    private LocalDate nextReturn(String code) {
        LocalDate first = null;
        for (State.User u : state.users.values()) {
            for (State.Loan l : u.borrows) {
                if (l.code.equals(code) && !l.due.isBefore(LocalDate.now()) && (first == null || l.due.isBefore(first))) first = l.due;
            }
        }
        return first;
    }

    private static boolean inCategory(List<String> categories, String category) {
        return category == null || category.isEmpty() || category.equals("_All") || categories.contains(category);
    }

    private static boolean matches(String keyword, String text) {
        if (keyword == null || keyword.isBlank()) return true;
        return text.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT));
    }

    private String searchText(State.Item i) {
        State.Named publisher = state.publishers.get(i.publisher);
        return i.title + " " + authorNames(i) + " " + (publisher == null ? "" : publisher.name) + " " + i.code
                + " " + categoryTitles(i.categories);
    }

    private String authorNames(State.Item item) {
        List<String> names = new ArrayList<>();
        for (String a : item.authors) {
            State.Named author = state.authors.get(a);
            if (author != null) names.add(author.name);
        }
        return String.join(", ", names);
    }

    private String categoryTitles(List<String> codes) {
        List<String> titles = new ArrayList<>();
        for (String c : codes) {
            State.Category category = state.categories.get(c);
            if (category != null) titles.add(category.title);
        }
        return String.join(", ", titles);
    }

    private static String listLink(String widgetId) {
        return "melnevex://widget/list?id=" + widgetId;
    }

    private static String typeName(String kind) {
        switch (kind) {
            case "magazine": return "Magazine";
            case "newspaper": return "Newspaper";
            case "audio": return "Audiobook";
            case "disney": return "Kids book";
            default: return "eBook";
        }
    }

    private static String hash(Object... values) {
        return String.format("%08x", Objects.hash(values));
    }
}
