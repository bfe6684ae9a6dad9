package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The library service (the app's ServiceUrls.getLibraryUrl(), bookservice.asmx; also the fixed
 * host service2-80.books.example): POST of a JSON body to the method's name, answered as
 * {"d": ...} (melnevex.lib.api.ApiRequest and its JsonConverters). The caller is the token of the
 * Authorization header (ApiClient sends the signed-in user's); without one it is a guest. A call
 * that needs a user answers a guest or an unknown token 401, which ApiRequest reports as failed.
 */
final class LibraryService extends Service {

    /** Product types of carrier payments (EnterMobileMainView, PurchaseFlow): no carrier confirms them here. */
    private static final Set<String> CARRIER_TYPES = Set.of("AIS_F1", "AIS_F1_IMEI", "AIS_CDG", "AIS_DIRECT");
    private static final DateTimeFormatter ACCOUNT_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    LibraryService(State state) {
        super(state);
        on("POST", "RequestSessionID", this::requestSessionId);
        on("POST", "RefreshToken", this::refreshToken);
        on("POST", "GetBookPages", this::getBookPages);
        on("POST", "GetAssetFiles", this::getAssetFiles);
        on("GET", Assets.DOWNLOAD, Assets::download);
        on("POST", "RedeemProduct", this::redeemProduct);
        on("POST", "GetUserSubscriptions", this::getUserSubscriptions);
        on("POST", "GetCurrentSubscription", this::getCurrentSubscription);
        on("POST", "GetAccountInfo", this::getAccountInfo);
        on("POST", "CanPurchaseProduct", this::canPurchaseProduct);
        on("POST", "RegisterNewAccount", this::registerNewAccount);
        on("POST", "MobileRequestOnetimePassword", this::requestOnetimePassword);
        on("POST", "MobileDetectClientInfo", this::detectClientInfo);
        on("POST", "SubmitUserWishBook", ex -> wish(ex, ex.bodyString("bookCode"), false, true));
        on("POST", "SubmitUserWishMagazine", ex -> wish(ex, ex.bodyString("issueCode"), true, true));
        on("POST", "RemoveUserWishBook", ex -> wish(ex, ex.bodyString("bookCode"), false, false));
        on("POST", "RemoveUserWishMagazine", ex -> wish(ex, ex.bodyString("issueCode"), true, false));
        on("POST", "SubmitUserFollowBookCategory", ex -> follow(ex, "category", true));
        on("POST", "SubmitUserFollowMagazineCategory", ex -> follow(ex, "category", true));
        on("POST", "SubmitUserFollowAuthor", ex -> follow(ex, "author", true));
        on("POST", "SubmitUserFollowPublisher", ex -> follow(ex, "publisher", true));
        on("POST", "UnFollowBookCategory", ex -> follow(ex, "category", false));
        on("POST", "UnFollowMagazineCategory", ex -> follow(ex, "category", false));
        on("POST", "UnFollowAuthor", ex -> follow(ex, "author", false));
        on("POST", "UnFollowPublisher", ex -> follow(ex, "publisher", false));
    }

    /**
     * {authorizationToken, appCode, machineID} -> {"d": session id}: a new guest session for that
     * app and machine. What the app sends as authorizationToken is a placeholder; nothing is
     * granted by it, a guest session owns nothing.
     */
    private Object requestSessionId(Exchange ex) throws Exception {
        String appCode = ex.bodyString("appCode");
        String machineId = ex.bodyString("machineID");
        if (appCode == null || appCode.isEmpty() || machineId == null || machineId.isEmpty()) {
            throw new Exchange.HttpError(400, "appCode and machineID are required");
        }
        return d(state.startSession(null).token);
    }

    /**
     * {tokenkey} -> {"d": new token} for a session this server knows, for the same user. The old
     * token stays: SessionLoader refreshes the token the sign-in saved (token.txt), which the
     * signed-in session goes on sending to the other services. {"d": null} for any other key
     * (SessionLoader then asks for a new session).
     */
    private Object refreshToken(Exchange ex) throws Exception {
        String key = ex.bodyString("tokenkey");
        synchronized (state) {
            State.Session old = state.session(key);
            if (old == null) return d((String) null);
            return d(state.startSession(old.user).token);
        }
    }

    /**
     * {magazineIssueCode, pageType} -> {"d": [PageInfo]}: the pages of an issue (magazines and
     * newspapers; books come as EPUB). "Sample" gives the sample pages of an item that has one;
     * any other type needs the item on the caller's shelf (else 403); unknown code 404.
     */
    private Object getBookPages(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        return d(Assets.pages(state, caller.user, ex.bodyString("magazineIssueCode"), ex.bodyString("pageType")));
    }

    /**
     * {magazineIssueCode, assetRequests[{RequestId, Type, FileIdType, FileIds, Width, Height}]}
     * -> {"d": [FileInfo]}: the URLs (signed, see {@link Assets}) and sizes of the files asked for,
     * with the zip password as PP/PS for a book. What the caller may not have is refused 403.
     */
    private Object getAssetFiles(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        JsonElement requests = ex.jsonBody().get("assetRequests");
        return d(Assets.fileInfos(state, caller.user, ex.base(), ex.bodyString("magazineIssueCode"),
                requests != null && requests.isJsonArray() ? requests.getAsJsonArray() : null));
    }

    /**
     * {transactionReceipt = Base64("1.0;{email or number};{code}"), purchaseCode, productType} ->
     * {"d": {IsSuccess, Message, ResultCode[, ProductCode: [{ProductCode: the (first) item or
     * magazine it gave}]]}} (RedeemInfo). A promo code of
     * library.json adds its items to the caller's library, or starts its magazine subscription
     * from the magazine's newest issue; each user once, while it has uses left and before it
     * expires (ResultCode 1 no code, 2 unknown, 3 expired, 4 used by you, 5 used up, 6 already
     * yours). A carrier payment (AIS_* product types) is never confirmed here: IsSuccess false.
     */
    private Object redeemProduct(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String productType = ex.bodyString("productType");
        if (productType != null && CARRIER_TYPES.contains(productType.toUpperCase(Locale.ROOT))) {
            return d(redeemInfo(false, "The carrier payment could not be confirmed.", 7, null));
        }
        String code = null;
        try {
            String receipt = new String(Base64.getMimeDecoder().decode(ex.bodyString("transactionReceipt")), StandardCharsets.UTF_8);
            String[] parts = receipt.split(";", -1);
            if (parts.length >= 3) code = parts[2].trim();
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new Exchange.HttpError(400, "transactionReceipt is not Base64");
        }
        if (code == null || code.isEmpty()) return d(redeemInfo(false, "Please enter a code.", 1, null));
        synchronized (state) {
            State.PromoCode promo = state.promoCodes.get(code.toUpperCase(Locale.ROOT));
            if (promo == null) return d(redeemInfo(false, "The code " + code + " is not valid.", 2, null));
            if (promo.expires != null && promo.expires.compareTo(LocalDate.now().toString()) < 0) {
                return d(redeemInfo(false, "The code " + promo.code + " has expired.", 3, null));
            }
            if (user.redeemed.contains(promo.code)) {
                return d(redeemInfo(false, "You have already used the code " + promo.code + ".", 4, null));
            }
            int used = 0;
            for (State.User u : state.users.values()) {
                if (u.redeemed.contains(promo.code)) used++;
            }
            if (used >= promo.uses) return d(redeemInfo(false, "The code " + promo.code + " has been used up.", 5, null));
            String added = null;
            String today = LocalDate.now().toString();
            for (String itemCode : promo.items) {
                if (!state.items.containsKey(itemCode)) continue;
                if (user.owns.add(itemCode)) {
                    user.acquired.put(itemCode, today);
                    if (added == null) added = itemCode;
                }
                user.removed.remove(itemCode);
            }
            if (promo.subscribe != null && state.magazines.containsKey(promo.subscribe.magazine)) {
                State.MagazineSubscription s = new State.MagazineSubscription();
                s.magazine = promo.subscribe.magazine;
                s.issues = promo.subscribe.issues;
                s.from = newestIssue(state.magazines.get(s.magazine));
                user.subscriptions.add(s);
                if (added == null) added = s.magazine;
            }
            if (added == null) return d(redeemInfo(false, "What the code " + promo.code + " gives is already yours.", 6, null));
            user.redeemed.add(promo.code);
            String message = promo.message != null ? promo.message : "The code " + promo.code + " has been redeemed.";
            return d(redeemInfo(true, message, 0, added));
        }
    }

    private static String newestIssue(State.Magazine m) {
        String newest = null;
        for (State.Item i : m.issues) {
            if (newest == null || i.released.compareTo(newest) > 0) newest = i.released;
        }
        return newest != null ? newest : LocalDate.now().toString();
    }

    private static JsonObject redeemInfo(boolean success, String message, int resultCode, String productCode) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", success);
        o.addProperty("Message", message);
        o.addProperty("ResultCode", resultCode);
        if (productCode != null) {
            JsonObject p = new JsonObject();
            p.addProperty("ProductCode", productCode);
            JsonArray codes = new JsonArray();
            codes.add(p);
            o.add("ProductCode", codes);
        }
        return o;
    }

    /**
     * {} -> {"d": [{MagazineCode, MagazineName, RemainingIssueCount}]}: the caller's magazine
     * subscriptions, one per magazine, with the issues still to come.
     */
    private Object getUserSubscriptions(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        Map<String, Integer> remaining = new LinkedHashMap<>();
        JsonArray out = new JsonArray();
        synchronized (state) {
            for (State.MagazineSubscription s : user.subscriptions) {
                if (!state.magazines.containsKey(s.magazine)) continue;
                remaining.merge(s.magazine, Shelf.remaining(state, s), Integer::sum);
            }
            for (Map.Entry<String, Integer> e : remaining.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("MagazineCode", e.getKey());
                o.addProperty("MagazineName", state.magazines.get(e.getKey()).title);
                o.addProperty("RemainingIssueCount", e.getValue());
                out.add(o);
            }
        }
        return d(out);
    }

    /**
     * {} -> {"d": Subscription}: the caller's subscriptions summed up (issues received and
     * bought, magazines and newspapers apart; from the first start to the last end), or
     * {"d": null} when they have none.
     */
    private Object getCurrentSubscription(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            int magazines = 0, magazineLimit = 0, newspapers = 0, newspaperLimit = 0;
            String first = null;
            LocalDate last = null;
            boolean autoRenew = false;
            StringBuilder description = new StringBuilder();
            for (State.MagazineSubscription s : user.subscriptions) {
                State.Magazine m = state.magazines.get(s.magazine);
                if (m == null) continue;
                int got = Shelf.delivered(state, s).size();
                if (m.kind.equals("newspaper")) {
                    newspapers += got;
                    newspaperLimit += s.issues;
                } else {
                    magazines += got;
                    magazineLimit += s.issues;
                }
                if (first == null || s.from.compareTo(first) < 0) first = s.from;
                LocalDate end = m.kind.equals("newspaper")
                        ? LocalDate.parse(s.from).plusDays(s.issues) : LocalDate.parse(s.from).plusMonths(s.issues);
                if (last == null || end.isAfter(last)) last = end;
                autoRenew |= s.autoRenew;
                if (description.length() > 0) description.append(", ");
                description.append(m.title).append(" (").append(Shelf.remaining(state, s)).append(" issues to come)");
            }
            if (first == null) return d((JsonElement) JsonNull.INSTANCE);
            JsonObject o = new JsonObject();
            o.addProperty("SubscriptionName", "Magazine subscription");
            o.addProperty("Description", description.toString());
            o.addProperty("SubscribeDate", Shelf.iso(first));
            o.addProperty("ExpireDate", Shelf.iso(last.toString()));
            o.addProperty("MagazineCount", magazines);
            o.addProperty("MagazineLimitSize", magazineLimit);
            o.addProperty("BookCount", 0);
            o.addProperty("BookLimitSize", 0);
            o.addProperty("NewspaperCount", newspapers);
            o.addProperty("NewspaperLimitSize", newspaperLimit);
            o.addProperty("IsAutoRenew", autoRenew);
            return d(o);
        }
    }

    /** {} -> {"d": AccountInfo}: the caller's e-mail, names, test flag, registration day and id. */
    private Object getAccountInfo(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        JsonObject o = new JsonObject();
        o.addProperty("Email", user.melnevexId);
        o.addProperty("FirstName", user.firstName);
        o.addProperty("LastName", user.lastName);
        o.addProperty("IsTest", user.globalTester);
        LocalDate registered = user.registered != null ? LocalDate.parse(user.registered) : LocalDate.now();
        o.addProperty("RegisDate", registered.atStartOfDay().format(ACCOUNT_DATE));
        o.addProperty("IsThe1CardUser", false);
        o.addProperty("The1CardNumber", "");
        o.addProperty("The1CardCurrentRewardPoints", 0);
        o.addProperty("The1CardExpiringPoints", 0);
        o.addProperty("UserId", user.userId);
        return d(o);
    }

    /**
     * {purchaseCode} -> {"d": {IsSuccess, Message}}: may the caller buy the product (an item
     * code, a store product id naming one, or a magazine code for a subscription)? Not when it
     * is theirs already ("... already purchased", which the app looks for) or unknown; a free
     * item may be taken (the app then checks it out through CheckOutFreeBooksEx).
     */
    private Object canPurchaseProduct(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String product = ex.bodyString("purchaseCode");
        synchronized (state) {
            State.Item item = state.itemOfProduct(product);
            if (item == null) {
                if (product != null && state.magazines.containsKey(product.trim())) {
                    return d(status(true, "You can subscribe to " + state.magazines.get(product.trim()).title + "."));
                }
                return d(status(false, "There is no product " + product + "."));
            }
            Shelf.Entry entry = Shelf.entry(state, user, item.code);
            if (entry != null && !entry.source.equals("loan")) {
                return d(status(false, item.fullTitle() + " is already purchased."));
            }
            if (item.isFree()) return d(status(true, item.fullTitle() + " is free."));
            return d(status(true, "You can buy " + item.fullTitle() + "."));
        }
    }

    /**
     * {username, password, firstname, lastname} -> {"d": {IsSuccess, Message}}: a new account
     * (username an e-mail address, password of six or more characters), refused when the
     * address has one already.
     */
    private Object registerNewAccount(Exchange ex) throws Exception {
        String username = trim(ex.bodyString("username"));
        String password = ex.bodyString("password");
        String first = trim(ex.bodyString("firstname"));
        String last = trim(ex.bodyString("lastname"));
        if (username == null || !username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return d(status(false, "Please enter a valid e-mail address."));
        }
        if (password == null || password.length() < 6) return d(status(false, "The password needs six or more characters."));
        if (first == null || first.isEmpty() || last == null || last.isEmpty()) {
            return d(status(false, "Please enter your first and last name."));
        }
        synchronized (state) {
            int max = 0;
            for (State.User u : state.users.values()) {
                if (u.melnevexId.equalsIgnoreCase(username)) return d(status(false, username + " is already registered."));
                max = Math.max(max, u.userId);
            }
            State.User u = new State.User();
            u.userId = max + 1;
            u.melnevexId = username;
            u.password = password;
            u.firstName = first;
            u.lastName = last;
            u.registered = LocalDate.now().toString();
            state.users.put(u.userId, u);
        }
        return d(status(true, "Your account has been created."));
    }

    /** Carrier stand-in: one-time passwords come by the carrier's SMS, which is not reachable here. */
    private Object requestOnetimePassword(Exchange ex) throws Exception {
        String phone = ex.bodyString("phoneNumber");
        if (phone == null || phone.isEmpty()) return d(status(false, "Please enter your mobile number."));
        return d(status(false, "No one-time password can be sent to " + phone + ": the carrier is not reachable."));
    }

    /**
     * Carrier stand-in: {mobileOperator} -> {"d": {MSISDN, MobileOperator}}. The number comes from
     * the carrier's network, which this machine is not on: MSISDN is empty, which the app takes as
     * "not on that carrier".
     */
    private Object detectClientInfo(Exchange ex) throws Exception {
        String operator = ex.bodyString("mobileOperator");
        JsonObject o = new JsonObject();
        o.addProperty("MSISDN", "");
        o.addProperty("MobileOperator", operator == null ? "" : operator);
        return d(o);
    }

    /**
     * Submit/RemoveUserWish{Book|Magazine} {bookCode | issueCode} -> {"d": UserWishListInfo}:
     * ResultCode 0 and Message "Success" (which the app toasts as such) when done, IsFollow
     * whether the item is now wished for; otherwise the reason (1 unknown code, 2 wrong kind,
     * 3 not in the wishlist), which the app shows as it is.
     */
    private Object wish(Exchange ex, String code, boolean periodical, boolean add) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            State.Item item = code == null ? null : state.items.get(code);
            if (item == null) return d(resultInfo(1, "There is no item " + code + ".", code, null, false));
            boolean isPeriodical = item.kind.equals("magazine") || item.kind.equals("newspaper");
            boolean isBook = item.kind.equals("book") || item.kind.equals("disney");
            if (periodical ? !isPeriodical : !isBook) {
                return d(resultInfo(2, item.fullTitle() + " is not a " + (periodical ? "magazine issue." : "book."), code, null, false));
            }
            if (add) {
                user.wishlist.add(code);
            } else if (!user.wishlist.remove(code)) {
                return d(resultInfo(3, item.fullTitle() + " is not in your wishlist.", code, null, false));
            }
            return d(resultInfo(0, "Success", code, String.valueOf(user.wishlist.size()), user.wishlist.contains(code)));
        }
    }

    /**
     * SubmitUserFollow* / UnFollow* {code, accountId} -> {"d": UserFollowInfo}. The code is an
     * author, publisher, category or magazine code, or the id of the shop widget that lists it
     * (0.browse.author.A01, 0.categories.books.fiction ...; the app sends the widget's id), whose
     * kind then wins over the method's. The account must be the caller's (403); a code that names
     * nothing is 404, which the app reports without changing its follow marks.
     */
    private Object follow(Exchange ex, String kind, boolean add) throws Exception {
        State.User user = ex.user().user;
        int accountId = ex.bodyInt("accountId", 0);
        if (accountId != 0 && accountId != user.userId) throw new Exchange.HttpError(403, "Account " + accountId + " is not yours");
        String code = ex.bodyString("code");
        if (code == null || code.isEmpty()) throw new Exchange.HttpError(400, "code is required");
        if (code.startsWith("0.browse.author.")) kind = "author";
        else if (code.startsWith("0.browse.publisher_")) kind = "publisher";
        else if (code.startsWith("0.browse.magazine.")) kind = "magazine";
        else if (code.startsWith("0.categories.")) kind = "category";
        String plain = code.substring(code.lastIndexOf('.') + 1);
        synchronized (state) {
            boolean known;
            switch (kind) {
                case "author": known = state.authors.containsKey(plain); break;
                case "publisher": known = state.publishers.containsKey(plain); break;
                case "magazine": known = state.magazines.containsKey(plain); break;
                default: known = state.categories.containsKey(plain);
            }
            if (!known) throw new Exchange.HttpError(404, "No " + kind + " " + code);
            Set<String> codes = user.follows.computeIfAbsent(kind, k -> new LinkedHashSet<>());
            if (add) codes.add(plain);
            else codes.remove(plain);
            return d(resultInfo(0, "Success", plain, kind, codes.contains(plain)));
        }
    }

    private static JsonObject resultInfo(int resultCode, String message, String attach, String attach2, boolean isFollow) {
        JsonObject o = new JsonObject();
        o.addProperty("__type", "ResultInfo");
        o.addProperty("ResultCode", resultCode);
        o.addProperty("Message", message);
        o.addProperty("AttachData", attach == null ? "" : attach);
        o.addProperty("AttachData2", attach2 == null ? "" : attach2);
        o.addProperty("IsFollow", isFollow);
        return o;
    }

    /** The body of a StatusResult (ResultParser): d.IsSuccess and d.Message. */
    private static JsonObject status(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", success);
        o.addProperty("Message", message);
        return o;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static JsonObject d(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("d", value);
        return o;
    }

    private static JsonObject d(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("d", value);
        return o;
    }
}
