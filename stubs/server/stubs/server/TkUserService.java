/*
 * Registers its routes in the constructor, each pairing a method and path pattern with a handler
 * that reads the Exchange and returns a {data: ...} object. Handlers find the caller through
 * owner, which answers 403 when the {user} path segment names anyone else. Loan and reservation
 * handlers work under the state lock and first call closeExpired and settle. That moves overdue
 * loans into history and holds free copies for the first readers in each queue before any decision
 * is made. token starts a session and issues a refresh grant that remembers the session token, and
 * refreshToken uses that grant up and ends that session. A refused loan action returns isSuccess
 * false with a message instead of an HTTP error.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The TK user service (the app's ServiceUrls.getUserUrl(): TkAccountService, TkShopService,
 * ReserveApi, ClientLibraryAPIService's course streams): tokens, profile, devices and the
 * library's loans, JSON over REST answered as {"data": ...} (BaseResponse, read by Gson).
 * <p>
 * The caller is the user of the Authorization token; the {user} path segment must name the same
 * user (user id, e-mail, user name, or the token itself, which ItemListDialogFragment and
 * ReserveApi put there), else 403. A refused loan action is not an HTTP error: the app reads
 * {data: {isSuccess: false, message}} and shows the message.
 * <p>
 * Lending: an item with copies in catalog.json lends each copy, "{code}.{n}", to one reader at a
 * time, for {@link #LOAN_DAYS} days (read-now: {@link #READ_NOW_DAYS}); a loan may be extended
 * once when nobody waits; a read-now loan is renewed for READ_NOW_DAYS from the day of each extend. When no copy is free, readers reserve and queue; a copy that comes
 * free is held for the first in the queue for {@link #HOLD_DAYS} days to be claimed. Loans past
 * their date end by themselves.
 */
final class TkUserService extends Service {

    static final int LOAN_DAYS = 14;
    static final int READ_NOW_DAYS = 1;
    static final int HOLD_DAYS = 2;
    static final int DEFAULT_MAX_LOANS = 5;
    static final int DEFAULT_MAX_RESERVATIONS = 3;
    /** What ShowDetailEbookFragment.readOnline looks for to open the copy the user already has. */
    static final String ALREADY_IN_LIBRARY = "This book already exist in your library.";

    TkUserService(State state) {
        super(state);
        on("POST", "auth/v2/tkpark/authorize/token", this::authorizeToken);
        on("POST", "auth/v2/tkpark/authorize/refresh", this::refreshToken);
        on("POST", "auth/v2/tkpark/signout", this::signOut);
        on("POST", "auth/skilllane/token", this::skillLaneToken);
        on("GET", "user/{user}/profile", this::profile);
        on("GET", "user/{user}/app/{app}/authorizeddevices", this::devices);
        on("DELETE", "user/{user}/app/{app}/authorizeddevices/{key}", this::removeDevice);
        on("GET", "user/{user}/reserve/current", ex -> reservations(ex, false));
        on("GET", "user/{user}/reserve/needclaim", ex -> reservations(ex, true));
        on("POST", "user/{user}/app/{app}/bookCode/{code}/borrow", ex -> borrow(ex, false));
        on("POST", "user/{user}/app/{app}/bookCode/{code}/readnow", ex -> borrow(ex, true));
        on("POST", "user/{user}/app/{app}/bookCode/{code}/reserve", this::reserve);
        on("POST", "user/{user}/app/{app}/bookCode/{code}/reserve/cancel", this::cancelReservation);
        on("POST", "user/{user}/app/{app}/itemCode/{item}/reserve/claim", this::claim);
        on("POST", "user/{user}/app/{app}/itemCode/{item}/borrow/extend", this::extend);
        on("POST", "user/{user}/app/{app}/itemCode/{item}/return", this::returnItem);
        on("GET", "user/{user}/app/{app}/borrow/history/start/{start}/length/{length}", this::history);
        on("GET", "user/{user}/app/{app}/skilllane/course/{course}/chapter/{chapter}", this::chapterStream);
        on("GET", "cover/{file}", Covers::png);
    }

    // ---- tokens ----

    /**
     * AuthorizeTokenRequest {authorizationToken (the OAuth access_token), authorizationRefreshToken,
     * deviceId, appVersion, platform, deviceName, appCode, memberId} -> AuthorizeTokenResponse
     * {data: Token}. 401 for an OAuth token this server did not hand out or that expired; 403
     * when memberId (0: not given) names another user, or a new device is past the limit.
     */
    private Object authorizeToken(Exchange ex) throws Exception {
        String tkToken = ex.bodyString("authorizationToken");
        State.Grant grant = state.grant("oauth-access", tkToken);
        if (grant == null) throw new Exchange.HttpError(401, "The TK Park token is not valid or has expired");
        JsonObject body = ex.jsonBody();
        long memberId = body.has("memberId") && !body.get("memberId").isJsonNull() ? body.get("memberId").getAsLong() : 0;
        if (memberId != 0 && memberId != grant.user.userId) throw new Exchange.HttpError(403, "memberId is not the signed-in member");
        String deviceId = ex.bodyString("deviceId");
        if (deviceId != null && !deviceId.isEmpty()) {
            AccountService.registerDevice(state, grant.user, "deva/" + deviceId, ex.bodyString("deviceName"));
        }
        return AccountService.data(token(grant.user, tkToken));
    }

    /**
     * RefreshTokenRequest {appVersion, platform, appCode, refreshToken} -> RefreshTokenResponse
     * {data: Token}: a new token pair; the old access token and the refresh token end. 401 for a
     * refresh token that is unknown, used or expired.
     */
    private Object refreshToken(Exchange ex) throws Exception {
        State.Grant refresh;
        synchronized (state) {
            refresh = state.takeGrant("tk-refresh", ex.bodyString("refreshToken"));
            if (refresh == null) throw new Exchange.HttpError(401, "The refresh token is not valid or has expired");
            state.endSession(refresh.values.get("session"));
        }
        return AccountService.data(token(refresh.user, refresh.values.get("tk")));
    }

    /** No body; ends the caller's token -> SignOutResponse {data: {isSuccess, message}}. */
    private Object signOut(Exchange ex) throws Exception {
        ex.user();
        state.endSession(ex.headerToken());
        return status(true, "Signed out");
    }

    /**
     * AppCodeRequest {appCode} -> SkillLaneRequestTokenCore {data: Token}: a token for the course
     * services, the caller's (a guest's when no one is signed in; it owns nothing).
     */
    private Object skillLaneToken(Exchange ex) throws Exception {
        Exchange.Caller caller = ex.caller();
        String appCode = ex.bodyString("appCode");
        if (appCode == null || appCode.isEmpty()) throw new Exchange.HttpError(400, "appCode is required");
        if (!caller.isGuest()) return AccountService.data(token(caller.user, ""));
        State.Session session = state.startSession(null, AccountService.TOKEN_SECONDS);
        JsonObject o = new JsonObject();
        o.addProperty("melnevexId", "Guest");
        o.addProperty("melnevexNumericId", "-1");
        o.addProperty("accessToken", session.token);
        o.addProperty("refreshToken", "");
        o.addProperty("accessTokenExpiresDate", Instant.ofEpochMilli(session.expiresAt).toString());
        o.addProperty("tkAccessToken", "");
        return AccountService.data(o);
    }

    /** app.auth.model.Token of a new session, with a refresh token that remembers both tokens. */
    private JsonObject token(State.User user, String tkToken) {
        State.Session session = state.startSession(user, AccountService.TOKEN_SECONDS);
        State.Grant refresh = state.issueGrant("tk-refresh", user, AccountService.REFRESH_SECONDS);
        refresh.values.put("session", session.token);
        refresh.values.put("tk", tkToken == null ? "" : tkToken);
        JsonObject o = new JsonObject();
        o.addProperty("melnevexId", user.melnevexId);
        o.addProperty("melnevexNumericId", String.valueOf(user.userId));
        o.addProperty("accessToken", session.token);
        o.addProperty("refreshToken", refresh.value);
        o.addProperty("accessTokenExpiresDate", Instant.ofEpochMilli(session.expiresAt).toString());
        o.addProperty("tkAccessToken", tkToken == null ? "" : tkToken);
        return o;
    }

    // ---- profile and devices ----

    /** ProfileRequest {data: Profile {id, username, name, lastname, email, gender, age, personalid, memberTypeID, memberTypeName}}. */
    private Object profile(Exchange ex) throws Exception {
        State.User user = owner(ex);
        JsonObject o = new JsonObject();
        synchronized (state) {
            o.addProperty("id", user.userId);
            o.addProperty("username", user.username != null ? user.username : user.melnevexId);
            o.addProperty("name", user.firstName);
            o.addProperty("lastname", user.lastName);
            o.addProperty("email", user.melnevexId);
            o.addProperty("gender", user.gender == null ? "" : user.gender);
            o.addProperty("age", user.dateOfBirth == null ? 0
                    : (int) ChronoUnit.YEARS.between(LocalDate.parse(user.dateOfBirth), LocalDate.now()));
            o.addProperty("personalid", user.personalId == null ? "" : user.personalId);
            o.addProperty("memberTypeID", user.memberTypeId == null ? "" : user.memberTypeId);
            o.addProperty("memberTypeName", user.memberTypeName == null ? "" : user.memberTypeName);
        }
        return AccountService.data(o);
    }

    /** AuthorizedDevicesResponse {data: {items: [RegisteredDevice {id, key, name}]}}, oldest first. */
    private Object devices(Exchange ex) throws Exception {
        State.User user = owner(ex);
        JsonArray items = new JsonArray();
        synchronized (state) {
            for (State.Device d : user.devices) {
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                o.addProperty("key", d.key);
                o.addProperty("name", d.name);
                items.add(o);
            }
        }
        JsonObject list = new JsonObject();
        list.add("items", items);
        return AccountService.data(list);
    }

    /** Removes the device of the key -> StatusRequest {data: {isSuccess, message}}. */
    private Object removeDevice(Exchange ex) throws Exception {
        State.User user = owner(ex);
        boolean removed = AccountService.removeDevice(state, user, ex.params.get("key"));
        return status(removed, removed ? "The device was removed" : "No device of this account has that key");
    }

    // ---- loans ----

    /**
     * ReserveListRequest / ItemListRequest {data: {items: [ReserveItem]}}: the caller's
     * reservations in the order made, or (needclaim) only those with a copy held to claim.
     */
    private Object reservations(Exchange ex, boolean claimableOnly) throws Exception {
        State.User user = owner(ex);
        JsonArray items = new JsonArray();
        synchronized (state) {
            closeExpired();
            for (String code : codesReserved()) settle(code);
            for (State.Reservation r : state.reservations) {
                if (r.user != user || (claimableOnly && r.item == null)) continue;
                items.add(reserveItem(ex, r));
            }
        }
        JsonObject list = new JsonObject();
        list.add("items", items);
        return AccountService.data(list);
    }

    /**
     * borrow / readnow of a title (bookCode) -> BookInfoRequest / ClaimableItemRequest {data:
     * Status}: a new loan of a free copy, or of the copy held for the caller's reservation (message
     * "Success", which the course screen looks for). 404 for an unknown code.
     */
    private Object borrow(Exchange ex, boolean readNow) throws Exception {
        State.User user = owner(ex);
        State.Item item = item(ex.params.get("code"));
        synchronized (state) {
            closeExpired();
            settle(item.code);
            if (user.owns.contains(item.code) || loanOf(user, item.code) != null) return status(false, ALREADY_IN_LIBRARY);
            if (item.copies == 0) return status(false, "The library does not lend this item.");
            String refusal = loanLimit(user);
            if (refusal != null) return status(false, refusal);
            State.Reservation held = reservationOf(user, item.code);
            String copy;
            if (held != null && held.item != null) {
                copy = held.item;
                state.reservations.remove(held);
            } else {
                copy = state.freeCopy(item.code);
                if (copy == null) return status(false, "All copies are on loan. Reserve it to get the next free copy.");
            }
            lend(user, item.code, copy, readNow ? READ_NOW_DAYS : LOAN_DAYS, readNow);
            return status(true, "Success");
        }
    }

    /** reserve of a title -> ItemClaimRequest {data: Status}: the caller joins its queue. */
    private Object reserve(Exchange ex) throws Exception {
        State.User user = owner(ex);
        State.Item item = item(ex.params.get("code"));
        synchronized (state) {
            closeExpired();
            settle(item.code);
            if (user.owns.contains(item.code) || loanOf(user, item.code) != null) return status(false, ALREADY_IN_LIBRARY);
            if (item.copies == 0) return status(false, "The library does not lend this item.");
            if (reservationOf(user, item.code) != null) return status(false, "You have reserved this item already.");
            if (state.freeCopy(item.code) != null) return status(false, "A copy is free now: borrow it.");
            int limit = user.maxReservations > 0 ? user.maxReservations : DEFAULT_MAX_RESERVATIONS;
            int mine = 0;
            for (State.Reservation r : state.reservations) {
                if (r.user == user) mine++;
            }
            if (mine >= limit) return status(false, "You may hold " + limit + " reservations at once.");
            int ahead = 0;
            for (State.Reservation r : state.reservations) {
                if (r.code.equals(item.code)) ahead++;
            }
            state.reservations.add(new State.Reservation(item.code, user));
            return status(true, "Reserved. " + ahead + (ahead == 1 ? " reader is" : " readers are") + " before you.");
        }
    }

    /** reserve/cancel of a title -> ItemClaimRequest: the caller leaves its queue; a held copy passes on. */
    private Object cancelReservation(Exchange ex) throws Exception {
        State.User user = owner(ex);
        State.Item item = item(ex.params.get("code"));
        synchronized (state) {
            State.Reservation r = reservationOf(user, item.code);
            if (r == null) return status(false, "You have not reserved this item.");
            state.reservations.remove(r);
            settle(item.code);
            return status(true, "The reservation was cancelled.");
        }
    }

    /** reserve/claim of a held copy (itemCode "{code}.{n}") -> BookHeaderInfoRequest: the copy becomes a loan. */
    private Object claim(Exchange ex) throws Exception {
        State.User user = owner(ex);
        String copy = ex.params.get("item");
        synchronized (state) {
            closeExpired();
            for (String code : codesReserved()) settle(code);
            for (State.Reservation r : state.reservations) {
                if (r.user == user && copy.equals(r.item)) {
                    String refusal = loanLimit(user);
                    if (refusal != null) return status(false, refusal);
                    state.reservations.remove(r);
                    State.Loan loan = lend(user, r.code, copy, LOAN_DAYS, false);
                    return status(true, "Claimed. Borrowed until " + loan.due);
                }
            }
            return status(false, "Nothing is held for you to claim with this item.");
        }
    }

    /**
     * borrow/extend of the caller's loan (its copy code, or the title's code) -> ResultRequest:
     * once, LOAN_DAYS more, when nobody waits for the title; a read-now loan runs READ_NOW_DAYS from today.
     */
    private Object extend(Exchange ex) throws Exception {
        State.User user = owner(ex);
        synchronized (state) {
            closeExpired();
            State.Loan loan = loanOf(user, ex.params.get("item"));
            if (loan == null) return status(false, "This item is not on loan to you.");
            if (loan.readNow) {
                // The player renews a read-now loan while it plays: it runs READ_NOW_DAYS from today.
                loan.due = LocalDate.now().plusDays(READ_NOW_DAYS);
                return status(true, "Extended until " + loan.due);
            }
            if (loan.extended) return status(false, "This loan was extended already.");
            for (State.Reservation r : state.reservations) {
                if (r.code.equals(loan.code)) return status(false, "Other readers are waiting for this item.");
            }
            loan.due = loan.due.plusDays(LOAN_DAYS);
            loan.days += LOAN_DAYS;
            loan.extended = true;
            return status(true, "Extended until " + loan.due);
        }
    }

    /** return of the caller's loan (copy code or title code) -> ReturnItemResponse: the loan ends, the copy passes on. */
    private Object returnItem(Exchange ex) throws Exception {
        State.User user = owner(ex);
        synchronized (state) {
            closeExpired();
            State.Loan loan = loanOf(user, ex.params.get("item"));
            if (loan == null) return status(false, "This item is not on loan to you.");
            user.borrows.remove(loan);
            loan.returned = LocalDate.now();
            user.history.add(loan);
            settle(loan.code);
            return status(true, "Returned.");
        }
    }

    /**
     * BorrowedBookListRequest {data: {items: [BorrowedBook {bookName, bookType, bookHeaderName,
     * returnDateTime, coverUrl}]}}: the caller's loans, running and ended, newest first (by start,
     * then by the date shown: when it is due back, or when it was given back). start
     * counts from 1 (0 reads as 1): BorrowedBookListFragment asks for (0, 20), then (21, 20).
     */
    private Object history(Exchange ex) throws Exception {
        State.User user = owner(ex);
        int start;
        int length;
        try {
            start = Math.max(1, Integer.parseInt(ex.params.get("start")));
            length = Integer.parseInt(ex.params.get("length"));
        } catch (NumberFormatException e) {
            throw new Exchange.HttpError(400, "start and length must be numbers");
        }
        if (length < 0) throw new Exchange.HttpError(400, "length must not be negative");
        JsonArray items = new JsonArray();
        synchronized (state) {
            closeExpired();
            List<State.Loan> loans = new ArrayList<>(user.borrows);
            loans.addAll(user.history);
            loans.sort(Comparator.comparing((State.Loan l) -> l.started)
                    .thenComparing(l -> l.returned != null ? l.returned : l.due).reversed());
            for (int i = start - 1; i < loans.size() && i < start - 1 + length; i++) {
                State.Loan l = loans.get(i);
                State.Item item = state.items.get(l.code);
                JsonObject o = new JsonObject();
                o.addProperty("bookName", item == null ? l.code : item.title);
                o.addProperty("bookType", item == null ? "" : typeName(item));
                o.addProperty("bookHeaderName", item == null ? "" : item.magazine != null ? item.magazine.title : item.title);
                o.addProperty("returnDateTime", endOfDay(l.returned != null ? l.returned : l.due));
                o.addProperty("coverUrl", Covers.url(ex.base(), l.code));
                items.add(o);
            }
        }
        JsonObject list = new JsonObject();
        list.add("items", items);
        return AccountService.data(list);
    }

    // ---- course streams ----

    /**
     * SkillLaneChapterStreamingUrlRequest -> {data: SkillLaneChapterStreamingUrlInfo} for a chapter
     * of a course the caller owns or has on loan (a preview chapter for anyone signed in), as
     * {@link CoursesService#userStream} answers it.
     */
    private Object chapterStream(Exchange ex) throws Exception {
        State.User user = owner(ex);
        synchronized (state) {
            closeExpired();
        }
        return CoursesService.userStream(ex, state, user);
    }

    // ---- helpers ----

    /** The signed-in caller, who must be the user that the {user} path segment names. */
    private State.User owner(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        String slot = ex.params.get("user");
        if (slot == null) return user;
        if (slot.equals(String.valueOf(user.userId)) || slot.equalsIgnoreCase(user.melnevexId)
                || slot.equals(user.username) || slot.equals(ex.headerToken())) {
            return user;
        }
        throw new Exchange.HttpError(403, "The path names another user than the token");
    }

    private State.Item item(String code) throws Exchange.HttpError {
        State.Item item = state.items.get(code);
        if (item == null) throw new Exchange.HttpError(404, "No item " + code);
        return item;
    }

    private State.Loan lend(State.User user, String code, String copy, int days, boolean readNow) {
        State.Loan loan = new State.Loan();
        loan.code = code;
        loan.item = copy;
        loan.days = days;
        loan.started = LocalDate.now();
        loan.due = loan.started.plusDays(days);
        loan.readNow = readNow;
        user.borrows.add(loan);
        return loan;
    }

    /** The caller's running loan of a copy code or a title code, or null. */
    private static State.Loan loanOf(State.User user, String code) {
        for (State.Loan l : user.borrows) {
            if (l.active() && (code.equals(l.item) || code.equals(l.code))) return l;
        }
        return null;
    }

    private State.Reservation reservationOf(State.User user, String code) {
        for (State.Reservation r : state.reservations) {
            if (r.user == user && r.code.equals(code)) return r;
        }
        return null;
    }

    /** Null, or why the user may not borrow more now. */
    private static String loanLimit(State.User user) {
        int limit = user.maxLoans > 0 ? user.maxLoans : DEFAULT_MAX_LOANS;
        int running = 0;
        for (State.Loan l : user.borrows) {
            if (l.active()) running++;
        }
        return running < limit ? null : "You have " + running + " items on loan, the most you may borrow at once.";
    }

    /** Loans past their date end: they move to the user's history, and their copies pass on. */
    private void closeExpired() {
        LocalDate today = LocalDate.now();
        for (State.User u : state.users.values()) {
            for (Iterator<State.Loan> it = u.borrows.iterator(); it.hasNext(); ) {
                State.Loan l = it.next();
                if (l.due.isBefore(today)) {
                    it.remove();
                    l.returned = l.due;
                    u.history.add(l);
                }
            }
        }
    }

    private List<String> codesReserved() {
        List<String> codes = new ArrayList<>();
        for (State.Reservation r : state.reservations) {
            if (!codes.contains(r.code)) codes.add(r.code);
        }
        return codes;
    }

    /** Holds that ran out are dropped; free copies are held for the queue's first, in order. */
    private void settle(String code) {
        LocalDate today = LocalDate.now();
        state.reservations.removeIf(r -> r.code.equals(code) && r.item != null && r.holdUntil.isBefore(today));
        for (State.Reservation r : state.reservations) {
            if (!r.code.equals(code) || r.item != null) continue;
            String copy = state.freeCopy(code);
            if (copy == null) break;
            r.item = copy;
            r.holdUntil = today.plusDays(HOLD_DAYS);
        }
    }

    /** ReserveItem {itemCode, bookCode, name, description, coverUrl, remainingPeople, isClaimable, itemType, claimValidDateTime, returnDate}. */
    private JsonObject reserveItem(Exchange ex, State.Reservation r) {
        State.Item item = state.items.get(r.code);
        int ahead = 0;
        for (State.Reservation other : state.reservations) {
            if (other == r) break;
            if (other.code.equals(r.code)) ahead++;
        }
        LocalDate next = null;
        for (State.User u : state.users.values()) {
            for (State.Loan l : u.borrows) {
                if (l.code.equals(r.code) && l.active() && (next == null || l.due.isBefore(next))) next = l.due;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("itemCode", r.item == null ? "" : r.item);
        o.addProperty("bookCode", r.code);
        o.addProperty("name", item.title);
        o.addProperty("description", item.magazine == null ? null : item.magazine.title);
        o.addProperty("coverUrl", Covers.url(ex.base(), r.code));
        o.addProperty("remainingPeople", ahead);
        o.addProperty("isClaimable", r.item != null);
        o.addProperty("itemType", typeName(item));
        o.addProperty("claimValidDateTime", r.holdUntil == null ? "" : endOfDay(r.holdUntil));
        o.addProperty("returnDate", next == null ? "" : endOfDay(next));
        return o;
    }

    private static String typeName(State.Item item) {
        switch (item.kind) {
            case "magazine": return "Magazine";
            case "newspaper": return "Newspaper";
            case "audio": return "Audio";
            case "course": return "Course";
            default: return "Book";
        }
    }

    /** The last second of a day in this machine's zone, as ISO 8601 with its offset. */
    private static String endOfDay(LocalDate day) {
        return day.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString();
    }

    /** {data: Status {isSuccess, message}}. */
    private static JsonObject status(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", success);
        o.addProperty("message", message);
        return AccountService.data(o);
    }
}
