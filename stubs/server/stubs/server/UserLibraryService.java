package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user library service (the app's ServiceUrls.getUserLibraryUrl()), which also answers what
 * the app's ClientLibraryAPIService sends there (the former getLibraryApiUrl()): JSON over REST,
 * answered {"data": ...} (BaseResponse, ValueBooleanCore, GetMagazineLibraryCore ...), and
 * GetAssetFiles as the library service answers it ({"d": [...]}, PreviewRequestResult), with
 * the covers and content files it links below its base URL, and the course outline and chapter
 * streams of the app's courses (as the course host and the user service answer them). The
 * caller is the token of the Authorization header; a path's user slot that names another user
 * than the token's is refused 403 (the app puts other numbers there too: its app id, a phone
 * number, which pass).
 */
final class UserLibraryService extends Service {

    /** The time stamps of bookmarks and last pages (the app parses "yyyy/MM/dd hh:mm:ss"). */
    private static final DateTimeFormatter SYNC_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd hh:mm:ss");

    UserLibraryService(State state) {
        super(state);
        on("GET", "user/{user}/app/{app}/flags", this::flags);
        on("GET", "user/{user}/app/{app}/library/{list}", this::library);
        on("GET", "user/{user}/app/{app}/library/include/audio/all", ex -> library(ex, "all"));
        on("POST", "app/{app}/user/{user}/sync/library", ex -> sync(ex, "Items", "key", "isRemove"));
        on("POST", "app/{app}/user/{user}/sync", ex -> sync(ex, "Items", "BookCode", "IsRemove"));
        on("POST", "app/{app}/user/{user}/initsync", ex -> sync(ex, "RemovedItems", "BookCode", null));
        on("GET", "app/{app}/user/{user}/content/revision/{list}", this::revision);
        on("DELETE", "app/{app}/user/{user}/library/{book}", ex -> removeOrRestore(ex, true));
        on("POST", "app/{app}/user/{user}/library/{book}", ex -> removeOrRestore(ex, false));
        on("GET", "user/{user}/app/{app}/collection", this::collections);
        on("POST", "user/{user}/app/{app}/collection/sync", this::syncCollections);
        on("POST", "user/{user}/app/{app}/collection/rename/sync", this::renameCollections);
        on("GET", "app/{app}/user/{user}/usersync/bookmark/{book}", this::bookmarks);
        on("POST", "app/{app}/user/{user}/usersync/bookmark/{book}/sync", this::addBookmark);
        on("POST", "app/{app}/user/{user}/usersync/bookmark/{book}/update", this::updateBookmark);
        on("DELETE", "app/{app}/user/{user}/usersync/bookmark/{id}", this::deleteBookmark);
        on("GET", "app/{app}/user/{user}/usersync/lastestpage/{book}", this::lastPage);
        on("POST", "app/{app}/user/{user}/usersync/lastestpage/{book}/{part}/page/{page}", this::setLastPage);
        on("POST", "app/{app}/user/{user}/preparepurchase/google/oneprice", this::preparePurchase);
        on("POST", "GetAssetFiles", this::getAssetFiles);
        on("GET", Assets.DOWNLOAD, Assets::download);
        on("GET", "app/{app}/user/{user}/promotion/{id}", this::promotion);
        on("GET", "app/{app}/book/{code}/purchaseOptions", ex -> purchaseOptions(ex, ex.params.get("code")));
        on("GET", "app/{app}/magazine/{magazine}/issue/{code}/purchaseOptions", ex -> purchaseOptions(ex, ex.params.get("code")));
        on("GET", "app/{app}/magazine/{magazine}/subscriptionOptions", this::subscriptionOptions);
        on("GET", "app/{app}/user/{user}/skilllane/course/{course}", this::course);
        on("GET", "app/{app}/user/{user}/skilllane/course/{course}/chapter/{chapter}",
                ex -> CoursesService.userStream(ex, state, owner(ex)));
        on("GET", "cover/{file}", Covers::png);
    }

    /**
     * The signed-in caller's flags (requestCheckIsUserTest). The token says who; the app puts its
     * app id in the user slot of this path.
     */
    private Object flags(Exchange ex) throws Exception {
        return AccountService.data(AccountService.flagsOf(ex.user().user));
    }

    /** The caller, who must be signed in and the user the path's user slot names, if it names one. */
    private State.User owner(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String slot = ex.params.get("user");
        if (slot != null) {
            synchronized (state) {
                for (State.User u : state.users.values()) {
                    if (u != user && (slot.equals(String.valueOf(u.userId)) || slot.equalsIgnoreCase(u.melnevexId))) {
                        throw new Exchange.HttpError(403, "This is not your library");
                    }
                }
            }
        }
        return user;
    }

    private Object library(Exchange ex) throws Exception {
        return library(ex, ex.params.get("list"));
    }

    /**
     * GET user/{u}/app/{a}/library/{all|book|magazine|remove} -> {"data": {lastestSyncLibrary,
     * items}} (GetMagazineLibraryCore; with the loan fields of the app's library list): what the
     * caller owns, the issues their subscriptions brought and their running loans. "book" holds
     * books and kids' books, "magazine" magazines and newspapers, "remove" what the user removed
     * from the shelf; items carry isRemove. An item the user loses (a loan that ran out) is no
     * longer listed, and the app then deletes its files.
     */
    private Object library(Exchange ex, String list) throws Exception {
        State.User user = owner(ex);
        if (!List.of("all", "book", "magazine", "remove").contains(list)) throw new Exchange.HttpError(404, "No library list " + list);
        JsonArray items = new JsonArray();
        JsonObject data = new JsonObject();
        synchronized (state) {
            for (Shelf.Entry e : Shelf.entries(state, user)) {
                String kind = e.item.kind;
                boolean removed = user.removed.contains(e.item.code);
                boolean listed;
                switch (list) {
                    case "book": listed = kind.equals("book") || kind.equals("disney"); break;
                    case "magazine": listed = kind.equals("magazine") || kind.equals("newspaper"); break;
                    case "remove": listed = removed; break;
                    default: listed = true;
                }
                if (listed) items.add(entry(ex, e, removed));
            }
            data.addProperty("lastestSyncLibrary", user.lastSync != null ? user.lastSync : now());
        }
        data.add("items", items);
        return data(data);
    }

    /** One library item: the fields of the app's GetMagazineLibraryInfo and of its loan list. */
    private JsonObject entry(Exchange ex, Shelf.Entry e, boolean removed) {
        State.Item item = e.item;
        JsonObject o = new JsonObject();
        o.addProperty("id", Shelf.libraryId(state, item));
        // an audiobook's code is its audio id, as the app keys audio in its library (toFormatAudioBook)
        o.addProperty("code", item.kind.equals("audio") ? String.valueOf(Audio.id(item)) : item.code);
        o.addProperty("itemType", Shelf.itemType(item));
        o.addProperty("headCode", item.magazine != null ? item.magazine.code : null);
        o.addProperty("name", item.title);
        o.addProperty("displayName", item.magazine != null ? item.magazine.title : item.title);
        o.addProperty("author", Shelf.authors(state, item));
        o.addProperty("narrator", item.narrator);
        int seconds = 0;
        for (State.Chapter c : item.chapters) seconds += c.seconds;
        o.addProperty("duration", seconds);
        o.addProperty("coverUrl", Covers.url(ex.base(), item.code));
        o.addProperty("contentRevision", 1);
        o.addProperty("hash", Integer.toHexString((item.code + "/1/" + removed).hashCode()));
        o.addProperty("isRemove", removed);
        o.addProperty("issueDate", Shelf.iso(item.released));
        o.addProperty("purchaseDate", Shelf.iso(e.added));
        o.addProperty("defaultFormat", Shelf.format(item));
        o.addProperty("bookSeriesName", (String) null);
        o.addProperty("bookSeriesCode", (String) null);
        o.addProperty("bookSeriesOrder", 0);
        o.addProperty("isMatureContent", item.mature);
        o.addProperty("readDirection", 0);
        o.addProperty("isDisney", item.kind.equals("disney"));
        // a loan's copy code, which the return and extend calls send back
        o.addProperty("itemCode", e.loan != null ? e.loan.item : null);
        o.addProperty("loanDate", e.loan != null ? Shelf.iso(e.loan.started.toString()) : null);
        // "" for an item the user owns: the shelf formats every item's due date
        o.addProperty("dueDate", e.loan != null ? Shelf.iso(e.loan.due.toString()) : "");
        o.addProperty("isReadNow", e.loan != null && e.loan.readNow);
        return o;
    }

    /**
     * The shelf sync: POST {Items: [{key, isRemove, timeStamp, itemType}]} (sync/library),
     * {Items: [{BookCode, IsRemove, TimeStamp, BookId}]} (sync) or {RemovedItems: [{BookCode,
     * BookId}]} (initsync, all removed) -> {"data": {"value": ...}}: each item of the caller's
     * shelf is marked removed or restored; value is false when any item was not theirs (the
     * others are still done), and the app then keeps them to send again.
     */
    private Object sync(Exchange ex, String listKey, String codeKey, String removeKey) throws Exception {
        State.User user = owner(ex);
        JsonElement list = ex.jsonBody().get(listKey);
        if (list == null || !list.isJsonArray()) throw new Exchange.HttpError(400, listKey + " is required");
        boolean all = true;
        synchronized (state) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (!e.isJsonObject()) throw new Exchange.HttpError(400, "An item of " + listKey + " is not an object");
                JsonObject o = e.getAsJsonObject();
                State.Item item = null;
                if (o.has(codeKey) && !o.get(codeKey).isJsonNull()) item = Shelf.itemOf(state, o.get(codeKey).getAsString());
                if (item == null && o.has("BookId") && o.get("BookId").getAsInt() != 0) {
                    item = Shelf.itemOf(state, o.get("BookId").getAsString());
                }
                if (item == null || !Shelf.entitled(state, user, item)) {
                    all = false;
                    continue;
                }
                boolean remove = removeKey == null || (o.has(removeKey) && o.get(removeKey).getAsBoolean());
                if (remove) user.removed.add(item.code);
                else user.removed.remove(item.code);
            }
            user.lastSync = now();
        }
        return value(all);
    }

    /**
     * GET app/{a}/user/{u}/content/revision/{codes} -> {"data": {"value": n}}: the newest content
     * revision of the listed items (comma-separated) on the caller's shelf, 0 for none.
     */
    private Object revision(Exchange ex) throws Exception {
        State.User user = owner(ex);
        int revision = 0;
        synchronized (state) {
            for (String code : ex.params.get("list").split(",")) {
                State.Item item = Shelf.itemOf(state, code.trim());
                if (item != null && Shelf.entitled(state, user, item)) revision = Math.max(revision, 1);
            }
        }
        JsonObject value = new JsonObject();
        value.addProperty("value", revision);
        return data(value);
    }

    /**
     * DELETE (remove from the shelf) or POST (restore) app/{a}/user/{u}/library/{code or library
     * id} -> {"data": {"value": true}}; 404 for an item not on the caller's shelf.
     */
    private Object removeOrRestore(Exchange ex, boolean remove) throws Exception {
        State.User user = owner(ex);
        synchronized (state) {
            State.Item item = shelfItem(user, ex.params.get("book"));
            if (remove) user.removed.add(item.code);
            else user.removed.remove(item.code);
        }
        return value(true);
    }

    /** An item on the user's shelf by code or library id: 404 when unknown, 403 when not theirs. */
    private State.Item shelfItem(State.User user, String codeOrId) throws Exchange.HttpError {
        State.Item item = Shelf.itemOf(state, codeOrId);
        if (item == null) throw new Exchange.HttpError(404, "No item " + codeOrId);
        if (!Shelf.entitled(state, user, item)) throw new Exchange.HttpError(403, item.code + " is not in your library");
        return item;
    }

    /** GET user/{u}/app/{a}/collection -> {"data": {"items": [{collectionName, itemType, key, syncTimeStamp}]}}. */
    private Object collections(Exchange ex) throws Exception {
        State.User user = owner(ex);
        synchronized (state) {
            return collectionList(user);
        }
    }

    private JsonObject collectionList(State.User user) {
        JsonArray items = new JsonArray();
        for (State.CollectionEntry c : user.collections) {
            JsonObject o = new JsonObject();
            o.addProperty("collectionName", c.name);
            o.addProperty("itemType", c.itemType);
            o.addProperty("key", c.key);
            o.addProperty("syncTimeStamp", c.syncTimeStamp);
            items.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data(data);
    }

    /**
     * POST user/{u}/app/{a}/collection/sync {items: [{collectionName, key, itemType,
     * syncTimeStamp, action}]} -> the collections as they are then. action "1" puts the item in
     * the collection (key "Default": the collection itself, with no item), "2" takes it out
     * ("Default": the whole collection), "0" keeps it; only items on the caller's shelf go in.
     */
    private Object syncCollections(Exchange ex) throws Exception {
        State.User user = owner(ex);
        JsonArray list = array(ex, "items");
        synchronized (state) {
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                String name = string(o, "collectionName");
                String key = string(o, "key");
                String action = string(o, "action");
                if (name == null || name.trim().isEmpty() || key == null) continue;
                name = name.trim();
                boolean whole = key.equals("Default");
                if ("2".equals(action)) {
                    Iterator<State.CollectionEntry> it = user.collections.iterator();
                    while (it.hasNext()) {
                        State.CollectionEntry c = it.next();
                        if (c.name.equals(name) && (whole || c.key.equals(key))) it.remove();
                    }
                    continue;
                }
                if (!whole) {
                    State.Item item = Shelf.itemOf(state, key);
                    if (item == null || !Shelf.entitled(state, user, item)) continue;
                }
                boolean present = false;
                for (State.CollectionEntry c : user.collections) {
                    if (c.name.equals(name) && c.key.equals(key)) present = true;
                }
                if (!present) {
                    State.CollectionEntry c = new State.CollectionEntry();
                    c.name = name;
                    c.key = key;
                    c.itemType = string(o, "itemType");
                    c.syncTimeStamp = string(o, "syncTimeStamp") != null ? string(o, "syncTimeStamp") : now();
                    user.collections.add(c);
                }
            }
            return collectionList(user);
        }
    }

    /**
     * POST user/{u}/app/{a}/collection/rename/sync {items: [{oldCollectionName, newCollectionName,
     * syncTimeStamp}]} -> {"data": {"value": ...}}: false when a collection to rename is not there.
     */
    private Object renameCollections(Exchange ex) throws Exception {
        State.User user = owner(ex);
        JsonArray list = array(ex, "items");
        boolean all = true;
        synchronized (state) {
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                String from = string(o, "oldCollectionName");
                String to = string(o, "newCollectionName");
                boolean found = false;
                for (State.CollectionEntry c : user.collections) {
                    if (from != null && to != null && !to.trim().isEmpty() && c.name.equals(from.trim())) {
                        c.name = to.trim();
                        c.syncTimeStamp = string(o, "syncTimeStamp") != null ? string(o, "syncTimeStamp") : now();
                        found = true;
                    }
                }
                all &= found;
            }
        }
        return value(all);
    }

    /**
     * GET app/{a}/user/{u}/usersync/bookmark/{code} -> {"data": {"items": [UserSyncBookMarkInfo]}}:
     * the caller's bookmarks in an item of their shelf.
     */
    private Object bookmarks(Exchange ex) throws Exception {
        State.User user = owner(ex);
        JsonArray items = new JsonArray();
        synchronized (state) {
            State.Item item = shelfItem(user, ex.params.get("book"));
            for (State.Bookmark b : user.bookmarks) {
                if (!b.item.equals(item.code)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("bookMarkId", b.id);
                o.addProperty("bookCode", b.item);
                o.addProperty("type", b.type);
                o.addProperty("markName", b.name);
                o.addProperty("pageIndex", b.page);
                o.addProperty("chapterIndex", b.chapter);
                o.addProperty("amountPage", b.pages);
                o.addProperty("syncLastDate", b.synced);
                State.LastPage last = user.lastPages.get(b.item);
                o.addProperty("lastPageIndex", last != null ? last.page : 0);
                items.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data(data);
    }

    /**
     * POST app/{a}/user/{u}/usersync/bookmark/{code}/sync {markName, pageIndex, chapterIndex,
     * amountPage, type} -> {"data": {"value": true}}: a new bookmark in an item of the shelf.
     */
    private Object addBookmark(Exchange ex) throws Exception {
        State.User user = owner(ex);
        synchronized (state) {
            State.Item item = shelfItem(user, ex.params.get("book"));
            int page = ex.bodyInt("pageIndex", -1);
            if (page < 0) throw new Exchange.HttpError(400, "pageIndex is required");
            State.Bookmark b = new State.Bookmark();
            for (State.User u : state.users.values()) {
                for (State.Bookmark other : u.bookmarks) b.id = Math.max(b.id, other.id);
            }
            b.id++;
            b.item = item.code;
            b.name = ex.bodyString("markName");
            b.page = page;
            b.chapter = ex.bodyInt("chapterIndex", 0);
            b.pages = ex.bodyInt("amountPage", 0);
            b.type = ex.bodyString("type") != null ? ex.bodyString("type") : Shelf.itemType(item);
            b.synced = syncTime();
            user.bookmarks.add(b);
        }
        return value(true);
    }

    /**
     * POST app/{a}/user/{u}/usersync/bookmark/{code}/update {markName, pageIndex} -> {"data":
     * {"value": ...}}: renames the item's bookmark at that page; false when there is none.
     */
    private Object updateBookmark(Exchange ex) throws Exception {
        State.User user = owner(ex);
        boolean found = false;
        synchronized (state) {
            State.Item item = shelfItem(user, ex.params.get("book"));
            int page = ex.bodyInt("pageIndex", -1);
            for (State.Bookmark b : user.bookmarks) {
                if (b.item.equals(item.code) && b.page == page) {
                    b.name = ex.bodyString("markName");
                    b.synced = syncTime();
                    found = true;
                }
            }
        }
        return value(found);
    }

    /** DELETE app/{a}/user/{u}/usersync/bookmark/{id} -> {"data": {"value": ...}}: false when the caller has no such bookmark. */
    private Object deleteBookmark(Exchange ex) throws Exception {
        State.User user = owner(ex);
        String id = ex.params.get("id");
        synchronized (state) {
            return value(user.bookmarks.removeIf(b -> String.valueOf(b.id).equals(id)));
        }
    }

    /**
     * GET app/{a}/user/{u}/usersync/lastestpage/{code} -> {"data": UserSyncLastPageInfo}: the page
     * the caller last read in an item of their shelf (0 and no date before any).
     */
    private Object lastPage(Exchange ex) throws Exception {
        State.User user = owner(ex);
        JsonObject o = new JsonObject();
        synchronized (state) {
            State.Item item = shelfItem(user, ex.params.get("book"));
            State.LastPage last = user.lastPages.get(item.code);
            o.addProperty("bookCode", item.code);
            o.addProperty("lastPageIndex", last != null ? last.page : 0);
            o.addProperty("syncLastDate", last != null ? last.synced : null);
            o.addProperty("type", Shelf.itemType(item));
        }
        return data(o);
    }

    /**
     * POST app/{a}/user/{u}/usersync/lastestpage/{code}/{part}/page/{n} (empty body) ->
     * {"data": {"isSuccess": true, "userMessage": ""}} (SuccessResponse): remembers page n.
     */
    private Object setLastPage(Exchange ex) throws Exception {
        State.User user = owner(ex);
        int page;
        try {
            page = Integer.parseInt(ex.params.get("page"));
        } catch (NumberFormatException e) {
            throw new Exchange.HttpError(400, "The page is not a number");
        }
        if (page < 0) throw new Exchange.HttpError(400, "The page is negative");
        synchronized (state) {
            State.Item item = shelfItem(user, ex.params.get("book"));
            State.LastPage last = new State.LastPage();
            last.item = item.code;
            last.part = ex.params.get("part");
            last.page = page;
            last.synced = syncTime();
            user.lastPages.put(item.code, last);
        }
        JsonObject status = new JsonObject();
        status.addProperty("isSuccess", true);
        status.addProperty("userMessage", "");
        return data(status);
    }

    /**
     * POST app/{a}/user/{u}/preparepurchase/google/oneprice {productId, bookCode} ->
     * {"data": {"value": ...}}: true when the caller may buy the item (and is cleared to buy it on
     * Google Play, see RedeemService); false with errorData
     * {message, code} (which the app shows) when it is theirs already (409), free (409) or unknown
     * (404).
     */
    private Object preparePurchase(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String bookCode = ex.bodyString("bookCode");
        String productId = ex.bodyString("productId");
        synchronized (state) {
            State.Item item = bookCode != null ? state.items.get(bookCode) : null;
            if (item == null) item = state.itemOfProduct(productId);
            if (item == null) return refused(404, "There is no product " + productId + ".");
            Shelf.Entry entry = Shelf.entry(state, user, item.code);
            if (entry != null && !entry.source.equals("loan")) return refused(409, item.fullTitle() + " is already purchased.");
            if (item.isFree()) return refused(409, item.fullTitle() + " is free: add it to your library from its page.");
            state.playCleared.put(item.code, user.userId);
        }
        return value(true);
    }

    /**
     * PurchaseOptionsResponse {"data": PurchaseOptions} of an item: a free item has only the free
     * option; a paid one the Google Play product (one-price for an issue) and the shop's web and
     * carrier prices ("others", with the price in whole units). 404 for no item.
     */
    private Object purchaseOptions(Exchange ex, String code) throws Exception {
        ex.caller();
        JsonObject options = new JsonObject();
        synchronized (state) {
            State.Item item = state.items.get(code);
            if (item == null) throw new Exchange.HttpError(404, "No item " + code);
            if (item.isFree()) {
                JsonObject free = new JsonObject();
                free.addProperty("title", item.fullTitle());
                free.addProperty("purchaseId", item.code);
                free.addProperty("purchaseCode", State.productId(item));
                free.addProperty("quantity", 1);
                options.add("free", free);
            } else {
                JsonObject google = new JsonObject();
                google.addProperty("title", item.fullTitle());
                google.addProperty("description", ShopService.priceText(item));
                google.addProperty("purchaseCode", State.productId(item));
                options.add(item.magazine == null ? "google" : "googleOnePrice", google);
                JsonArray others = new JsonArray();
                for (JsonElement e : ShopService.prices(item)) {
                    JsonObject price = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("title", item.fullTitle());
                    o.addProperty("method", price.get("Method").getAsString());
                    o.addProperty("purchaseCode", price.get("PurchaseCode").getAsString());
                    o.addProperty("price", (int) item.price);
                    o.addProperty("priceText", price.get("PriceText").getAsString());
                    o.addProperty("currencyCode", ShopService.CURRENCY);
                    o.addProperty("issueAmount", 1);
                    others.add(o);
                }
                options.add("others", others);
            }
        }
        return data(options);
    }

    /**
     * SubscriptionOptionsResponse {"data": SubscriptionOptions}: no subscriptions are sold here
     * (they come with promo codes), so every list is empty, for a magazine as for a book's head code.
     */
    private Object subscriptionOptions(Exchange ex) throws Exception {
        ex.caller();
        JsonObject options = new JsonObject();
        for (String list : new String[]{"google", "sandbox", "others", "free"}) options.add(list, new JsonArray());
        return data(options);
    }

    private JsonObject refused(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("code", code);
        error.addProperty("reason", "");
        JsonObject o = value(false);
        o.add("errorData", error);
        return o;
    }

    /**
     * POST GetAssetFiles {magazineIssueCode, assetRequests} -> {"d": [FileInfo]} (the app's
     * FileUrls reads FileId and PrimaryUrl): page previews (open to anyone) and the files the
     * library service hands out, under the same rules.
     */
    private Object getAssetFiles(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        JsonElement requests = ex.jsonBody().get("assetRequests");
        JsonObject o = new JsonObject();
        o.add("d", Assets.fileInfos(state, caller.user, ex.base(), ex.bodyString("magazineIssueCode"),
                requests != null && requests.isJsonArray() ? requests.getAsJsonArray() : null));
        return o;
    }

    /**
     * GET app/{a}/user/{u}/promotion/{id} -> {"data": PromotionItem}: the promotion of a promo
     * code (a promotion of promotions.json that names a code; 404 for another), its cover,
     * and as share link the app's redeem link (melnevex://u/r/CODE); the detail says when the
     * caller has used its code already.
     */
    private Object promotion(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        State.Promotion p = null;
        synchronized (state) {
            for (State.Promotion promotion : state.promotions) {
                if (promotion.code != null && String.valueOf(promotion.id).equals(ex.params.get("id"))) p = promotion;
            }
        }
        if (p == null) throw new Exchange.HttpError(404, "No promotion of a code " + ex.params.get("id"));
        JsonObject o = new JsonObject();
        o.addProperty("title", p.title);
        o.addProperty("subTitle", p.subtitle);
        boolean used;
        synchronized (state) {
            used = caller.user != null && caller.user.redeemed.contains(p.code);
        }
        o.addProperty("detail", used ? p.detail + " You have used this code." : p.detail);
        o.addProperty("coverUrl", Covers.url(ex.base(), "promotion-" + p.id));
        o.addProperty("shareLink", "melnevex://u/r/" + p.code);
        return data(o);
    }

    /**
     * GET app/{a}/user/{u}/skilllane/course/{c} -> SkillLaneCourseResult: the course's outline as
     * the course host answers it (CoursesService), for the signed-in caller.
     */
    private Object course(Exchange ex) throws Exception {
        owner(ex);
        return CoursesService.outline(state, ex.params.get("app"), ex.params.get("course"));
    }

    private static JsonArray array(Exchange ex, String key) throws Exception {
        JsonElement e = ex.jsonBody().get(key);
        if (e == null || !e.isJsonArray()) throw new Exchange.HttpError(400, key + " is required");
        List<JsonElement> bad = new ArrayList<>();
        for (JsonElement item : e.getAsJsonArray()) if (!item.isJsonObject()) bad.add(item);
        if (!bad.isEmpty()) throw new Exchange.HttpError(400, "An item of " + key + " is not an object");
        return e.getAsJsonArray();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    private static String syncTime() {
        return LocalDateTime.now().format(SYNC_TIME);
    }

    private static JsonObject value(boolean value) {
        JsonObject v = new JsonObject();
        v.addProperty("value", value);
        return data(v);
    }

    private static JsonObject data(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("data", value);
        return o;
    }
}
