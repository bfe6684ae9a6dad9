/*
 * Holds the local server's whole state in memory and is shared by every handler; the synchronized
 * methods, and handlers that change the state, lock on this instance. load reads the JSON files of
 * a data folder with Gson into the plain holder classes and indexes them into maps by code or id.
 * It also sets the derived fields: an issue takes its magazine's kind, publisher and categories,
 * and loans, promotions, messages and audio plans get dates counted from the day of loading. Last,
 * it merges library.json into the matching users. Sessions and grants are random tokens whose
 * expiry is checked on lookup, and an expired one is removed then. freeCopy and available count an
 * item's copies against running loans and held reservations, so a copy is never both lent and
 * held.
 */
package stubs.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The local server's whole state, in memory: the catalogue, the users and what they own, borrow,
 * wish for and follow, and the sessions and tokens handed out. Loaded from the JSON files in
 * stubs/data at start; every answer is computed from it. Handlers that change it (purchases,
 * loans, reviews...) lock on this object.
 */
public final class State {

    /** The JSON files of stubs/data, read by Gson into these plain classes. */
    static final class Catalog {
        List<Named> authors = new ArrayList<>();
        List<Named> publishers = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Item> books = new ArrayList<>();
        List<Magazine> magazines = new ArrayList<>();
        List<Item> audiobooks = new ArrayList<>();
        List<Item> courses = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
    }

    static final class Named {
        String code;
        String name;
    }

    /** A page of the store's web site (pages.json). */
    static final class WebPage {
        String path;
        String title;
        String text;
    }

    static final class WebPages {
        List<WebPage> pages = new ArrayList<>();
    }

    /** group: books, magazines, tknews, audios, disneys or courses (the app's "0.categories.*" names). */
    static final class Category {
        String code;
        String group;
        String title;
    }

    static final class Chapter {
        int id;
        String title;
        int seconds;
        boolean preview;
    }

    /** A magazine or newspaper title; its issues are the items that are sold. */
    static final class Magazine {
        String code;
        String kind;
        String title;
        String publisher;
        String description;
        List<String> categories = new ArrayList<>();
        List<Item> issues = new ArrayList<>();
    }

    /** One thing that is sold, owned or borrowed: a book, an issue, an audiobook or a course. */
    static final class Item {
        String code;
        /** book, disney, magazine, newspaper, audio or course. */
        String kind;
        String title;
        String description;
        List<String> authors = new ArrayList<>();
        String narrator;
        String publisher;
        List<String> categories = new ArrayList<>();
        double price;
        double listPrice;
        String released;
        /** For an issue released while the server runs: the moment, as an ISO instant. */
        transient String releasedAt;
        int sales;
        int pages;
        /** Copies the library lends at once; 0 means it is not lent. */
        int copies;
        boolean mature;
        boolean sample;
        List<Chapter> chapters = new ArrayList<>();
        /** For an issue: its magazine. Set at load. */
        transient Magazine magazine;

        boolean isFree() {
            return price == 0;
        }

        int contentType() {
            return State.contentType(kind);
        }

        /** The title shown on a tile: an issue carries its magazine's name. */
        String fullTitle() {
            return magazine == null ? title : magazine.title + " " + title;
        }
    }

    /** The app's content type numbers: 1 book, 2 magazine, 3 newspaper, 4 audio, 6 Disney, 7 course. */
    static int contentType(String kind) {
        switch (kind) {
            case "magazine": return 2;
            case "newspaper": return 3;
            case "audio": return 4;
            case "disney": return 6;
            case "course": return 7;
            default: return 1;
        }
    }

    static final class Review {
        String item;
        int user;
        int rating;
        String subject;
        String text;
        /** When it was written, "yyyy-MM-dd HH:mm". */
        String date;
    }

    /** A message on an item's page (the shop's SubmitItemMessage); item as in Review. */
    static final class ItemMessage {
        String item;
        int user;
        String subject;
        String text;
        String date;
    }

    /**
     * A promotion of the shop (promotions.json), shown from beginDays to endDays after the
     * server's start (negative: before it). A tap opens the item or the widget it names. One
     * that hands out a promo code (library.json) names it; the user library's promotion/{id}
     * shares it as the app's redeem link.
     */
    static final class Promotion {
        int id;
        String title;
        String subtitle;
        String subject;
        String detail;
        String item;
        String widget;
        String code;
        int beginDays;
        int endDays;
        transient LocalDateTime begin;
        transient LocalDateTime end;
    }

    static final class Promotions {
        List<Promotion> promotions = new ArrayList<>();
    }

    static final class Users {
        List<User> users = new ArrayList<>();
    }

    static final class Loan {
        String code;
        /** Days from the server's start until the loan is due back. */
        int days;
        transient LocalDate due;
        /** The copy lent, "{code}.{n}" (n from 1 to the item's copies); set at load for the data's loans. */
        String item;
        /** A read-now loan (one day, read online), and whether the loan was extended once. */
        boolean readNow;
        boolean extended;
        transient LocalDate started;
        /** When it was given back; null while it runs (an ended loan sits in User.history). */
        transient LocalDate returned;

        boolean active() {
            return returned == null && !due.isBefore(LocalDate.now());
        }
    }

    /** A device a user signed in from: id is the app's own device id, key the server's handle to remove it. */
    static final class Device {
        String id;
        String key;
        String name;
    }

    /**
     * A user's place in the queue for a lent item. When a copy comes free it is held for the
     * first in the queue (item set) until holdUntil, to be claimed.
     */
    static final class Reservation {
        final String code;
        final User user;
        String item;
        LocalDate holdUntil;

        Reservation(String code, User user) {
            this.code = code;
            this.user = user;
        }
    }

    static final class User {
        int userId;
        String melnevexId;
        String password;
        String firstName;
        String lastName;
        boolean globalTester;
        boolean b2b;
        /** TK Park user name (OAuth page, user profile); melnevexId also signs in. */
        String username;
        String gender;
        /** yyyy-MM-dd, or null. */
        String dateOfBirth;
        String mobilePhoneNumber;
        /** yyyy-MM-dd. */
        String registered;
        String personalId;
        String memberTypeId;
        String memberTypeName;
        /** The token the Facebook sign-in stand-in gives for this user, or null (no linked Facebook account). */
        String facebookToken;
        /** Devices the user may sign in from at once, and loans and reservations at once (0: the default). */
        int maxDevices;
        int maxLoans;
        int maxReservations;
        List<Device> devices = new ArrayList<>();
        /** Ended loans, oldest first. */
        List<Loan> history = new ArrayList<>();
        /** The avatar the user uploaded last (see AccountService), and its URL path key. */
        transient byte[] avatar;
        transient String avatarType;
        String avatarKey;
        /** Mails the account service "sent" (password reset), newest last. */
        transient List<String> mails = new ArrayList<>();
        Set<String> owns = new LinkedHashSet<>();
        List<Loan> borrows = new ArrayList<>();
        Set<String> wishlist = new LinkedHashSet<>();
        /** author, publisher and category codes the user follows, by kind. */
        Map<String, Set<String>> follows = new HashMap<>();
        /** Codes of owned items the user removed from their library; a restore takes them back. */
        Set<String> removed = new LinkedHashSet<>();
        /** Ids of the messages (media.json) the user has read. */
        Set<Integer> readMessages = new LinkedHashSet<>();

        boolean follows(String kind, String code) {
            Set<String> codes = follows.get(kind);
            return codes != null && codes.contains(code);
        }

        // The library's part of a user (library.json; changed by the library services).
        /** When each owned code came into the library (yyyy-MM-dd); data items have none. */
        Map<String, String> acquired = new HashMap<>();
        List<MagazineSubscription> subscriptions = new ArrayList<>();
        List<CollectionEntry> collections = new ArrayList<>();
        List<Bookmark> bookmarks = new ArrayList<>();
        Map<String, LastPage> lastPages = new HashMap<>();
        /** Promo codes this user redeemed. */
        Set<String> redeemed = new LinkedHashSet<>();
        /** Time of the user's last library sync (ISO), null before the first. */
        String lastSync;
    }

    /** library.json: promo codes and the library's part of each user. */
    static final class Library {
        List<PromoCode> promoCodes = new ArrayList<>();
        List<LibraryUser> users = new ArrayList<>();
    }

    /** A code RedeemProduct takes: the items it adds, or a magazine subscription it starts. */
    static final class PromoCode {
        String code;
        List<String> items = new ArrayList<>();
        MagazineSubscription subscribe;
        /** How many users may redeem it. */
        int uses;
        /** Last day it can be redeemed, yyyy-MM-dd. */
        String expires;
        String message;
    }

    /** A subscription to a magazine: the issues released from the day "from" on, up to "issues" of them. */
    static final class MagazineSubscription {
        String magazine;
        int issues;
        String from;
        boolean autoRenew;
    }

    /** One item in one of the user's collections (key "Default": the collection has no item yet). */
    static final class CollectionEntry {
        String name;
        String key;
        String itemType;
        String syncTimeStamp;
    }

    static final class Bookmark {
        int id;
        String item;
        String type;
        String name;
        int page;
        int chapter;
        int pages;
        String synced;
    }

    static final class LastPage {
        String item;
        String part;
        int page;
        String synced;
    }

    /** The library.json entry of one user, copied into the User at load. */
    static final class LibraryUser {
        int userId;
        Set<String> removed = new LinkedHashSet<>();
        List<MagazineSubscription> subscriptions = new ArrayList<>();
        List<CollectionEntry> collections = new ArrayList<>();
        List<Bookmark> bookmarks = new ArrayList<>();
        List<LastPage> lastPages = new ArrayList<>();
    }

    static final class Page {
        String id;
        String title;
        List<Section> sections = new ArrayList<>();
    }

    /** Either items by code (and its own id) or the id of another widget. */
    static final class Section {
        String id;
        String widget;
        String title;
        int type;
        List<String> items = new ArrayList<>();
    }

    static final class Pages {
        List<Page> pages = new ArrayList<>();
    }

    /** media.json: the message service's senders and messages, and the audio subscription plans. */
    static final class Media {
        List<Sender> senders = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<AudioPlan> audioPlans = new ArrayList<>();
    }

    static final class Sender {
        int id;
        String name;
        String description;
    }

    /** A message or notification: to every user (user 0) or to one. */
    static final class Message {
        int id;
        int user;
        int sender;
        String title;
        String detail;
        /** The deep link it opens, or null. */
        String linkUrl;
        /** Hours before the server's start when it was sent. */
        int hoursAgo;
        boolean autoDisplay;
        transient LocalDateTime sent;
    }

    /** A user's audio subscription plan; its dates count in days from the server's start. */
    static final class AudioPlan {
        int id;
        int user;
        String code;
        String description;
        boolean autoRenewal;
        int startedDaysAgo;
        int days;
        int quotaDayCount;
        transient LocalDate start;
    }

    /** A token handed out by a service: a guest session (user null) or a signed-in user's. */
    static final class Session {
        final String token;
        final User user;
        /** Epoch milliseconds after which the token is refused; 0: never. */
        long expiresAt;

        Session(String token, User user) {
            this.token = token;
            this.user = user;
        }
    }

    final Map<String, Named> authors = new LinkedHashMap<>();
    final Map<String, Named> publishers = new LinkedHashMap<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Magazine> magazines = new LinkedHashMap<>();
    /** Every item by code, in the order of the data files. */
    final Map<String, Item> items = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final List<ItemMessage> itemMessages = new ArrayList<>();
    final List<Promotion> promotions = new ArrayList<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Page> pages = new LinkedHashMap<>();
    final Map<Integer, Sender> senders = new LinkedHashMap<>();
    /** Messages, oldest first. */
    final List<Message> messages = new ArrayList<>();
    final List<AudioPlan> audioPlans = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Queues of lent items, in the order they were joined. */
    final List<Reservation> reservations = new ArrayList<>();
    private final Map<String, Grant> grants = new HashMap<>();
    /** Library: promo codes by code (upper case). */
    final Map<String, PromoCode> promoCodes = new LinkedHashMap<>();
    /** The web site's pages by path. */
    final Map<String, WebPage> webPages = new LinkedHashMap<>();
    /**
     * Google Play: the user a purchase check last cleared to buy each item (by item code), and
     * the Play orders the redeem service took (purchase token to user id).
     */
    final Map<String, Integer> playCleared = new HashMap<>();
    final Map<String, Integer> playOrders = new HashMap<>();
    /** The purchase log (userpurchaselog), oldest first. */
    final List<Map<String, Object>> purchaseLog = new ArrayList<>();
    /** The mobile carrier's direct charging: passwords sent, passkeys, charges. */
    final Carrier carrier = new Carrier();
    /** The cart's payment transactions by order id (CheckoutService). */
    final Map<String, CheckoutService.Order> paymentOrders = new HashMap<>();

    /**
     * A one-off or lasting key handed out for something other than a session: an OAuth code or
     * token, a refresh token, an upload key. kind keeps the kinds apart; values
     * holds what the key was given for.
     */
    static final class Grant {
        final String kind;
        final String value;
        final User user;
        final long expiresAt;
        final Map<String, String> values = new HashMap<>();

        Grant(String kind, String value, User user, long expiresAt) {
            this.kind = kind;
            this.value = value;
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /** Loads catalog.json, users.json, widgets.json and (where present) promotions.json, media.json, pages.json and library.json from the given folder. */
    public static State load(Path dataDir) throws IOException {
        State state = new State();
        Gson gson = new Gson();
        Catalog catalog = read(gson, dataDir.resolve("catalog.json"), Catalog.class);
        catalog.authors.forEach(a -> state.authors.put(a.code, a));
        catalog.publishers.forEach(p -> state.publishers.put(p.code, p));
        catalog.categories.forEach(c -> state.categories.put(c.code, c));
        catalog.books.forEach(state::addItem);
        for (Magazine m : catalog.magazines) {
            state.magazines.put(m.code, m);
            for (Item issue : m.issues) {
                issue.kind = m.kind;
                issue.magazine = m;
                issue.publisher = m.publisher;
                issue.categories = m.categories;
                state.addItem(issue);
            }
        }
        catalog.audiobooks.forEach(state::addItem);
        catalog.courses.forEach(state::addItem);
        state.reviews.addAll(catalog.reviews);

        LocalDate today = LocalDate.now();
        for (User u : read(gson, dataDir.resolve("users.json"), Users.class).users) {
            u.borrows.forEach(l -> l.due = today.plusDays(l.days));
            u.borrows.forEach(l -> l.started = today);
            state.users.put(u.userId, u);
        }
        for (User u : state.users.values()) {
            for (Loan l : u.borrows) {
                if (l.item == null) l.item = state.freeCopy(l.code);
            }
        }
        for (Page p : read(gson, dataDir.resolve("widgets.json"), Pages.class).pages) {
            state.pages.put(p.id, p);
        }
        Path promotions = dataDir.resolve("promotions.json");
        if (Files.exists(promotions)) {
            for (Promotion p : read(gson, promotions, Promotions.class).promotions) {
                p.begin = today.atStartOfDay().plusDays(p.beginDays);
                p.end = today.atStartOfDay().plusDays(p.endDays);
                state.promotions.add(p);
            }
        }
        Path media = dataDir.resolve("media.json");
        if (Files.exists(media)) {
            Media m = read(gson, media, Media.class);
            LocalDateTime now = LocalDateTime.now().withNano(0);
            m.senders.forEach(s -> state.senders.put(s.id, s));
            m.messages.forEach(msg -> msg.sent = now.minusHours(msg.hoursAgo));
            m.messages.sort((a, b) -> Integer.compare(a.id, b.id));
            state.messages.addAll(m.messages);
            m.audioPlans.forEach(p -> p.start = today.minusDays(p.startedDaysAgo));
            state.audioPlans.addAll(m.audioPlans);
        }
        if (Files.exists(dataDir.resolve("pages.json"))) {
            read(gson, dataDir.resolve("pages.json"), WebPages.class).pages.forEach(p -> state.webPages.put(p.path, p));
        }
        if (Files.exists(dataDir.resolve("library.json"))) {
            state.loadLibrary(read(gson, dataDir.resolve("library.json"), Library.class));
        }
        return state;
    }

    private static <T> T read(Gson gson, Path file, Class<T> type) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return gson.fromJson(in, type);
        }
    }

    private void loadLibrary(Library library) {
        library.promoCodes.forEach(c -> promoCodes.put(c.code.toUpperCase(Locale.ROOT), c));
        for (LibraryUser l : library.users) {
            User u = users.get(l.userId);
            if (u == null) continue;
            u.removed.addAll(l.removed);
            u.subscriptions.addAll(l.subscriptions);
            u.collections.addAll(l.collections);
            u.bookmarks.addAll(l.bookmarks);
            l.lastPages.forEach(p -> u.lastPages.put(p.item, p));
        }
    }

    private void addItem(Item item) {
        items.put(item.code, item);
    }

    /** A publisher releases a new issue of a magazine now; its subscribers' libraries get it from this moment. */
    public synchronized void releaseIssue(String magazine, String code, String title, int pages) {
        Magazine m = magazines.get(magazine);
        Item issue = new Item();
        issue.code = code;
        issue.title = title;
        issue.pages = pages;
        issue.released = LocalDate.now().toString();
        issue.releasedAt = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        issue.kind = m.kind;
        issue.magazine = m;
        issue.publisher = m.publisher;
        issue.categories = m.categories;
        m.issues.add(issue);
        addItem(issue);
    }

    /** The publisher takes a released issue back. */
    public synchronized void withdrawIssue(String code) {
        Item issue = items.remove(code);
        if (issue != null && issue.magazine != null) issue.magazine.issues.remove(issue);
    }

    /** Reviews of one item, oldest first. */
    synchronized List<Review> reviewsOf(String code) {
        List<Review> list = new ArrayList<>();
        for (Review r : reviews) {
            if (r.item.equals(code)) list.add(r);
        }
        return list;
    }

    /** Copies of an item that are out on loan now. */
    synchronized int onLoan(String code) {
        int n = 0;
        for (User u : users.values()) {
            for (Loan l : u.borrows) {
                if (l.code.equals(code) && !l.due.isBefore(LocalDate.now())) n++;
            }
        }
        return n;
    }

    /** Copies of the title that are neither on loan nor held for a reader who reserved it. */
    synchronized int available(String code) {
        int held = 0;
        for (Reservation r : reservations) {
            if (r.code.equals(code) && r.item != null) held++;
        }
        return Math.max(0, items.get(code).copies - onLoan(code) - held);
    }

    /** The user who signs in with this id: melnevexId (e-mail, any case) or TK Park user name; null if none. */
    synchronized User userByLogin(String id) {
        if (id == null) return null;
        for (User u : users.values()) {
            if (id.equalsIgnoreCase(u.melnevexId) || id.equals(u.username)) return u;
        }
        return null;
    }

    /**
     * A copy of a lent item that no running loan and no held reservation uses, "{code}.{n}", or
     * null when all its copies are out.
     */
    synchronized String freeCopy(String code) {
        Item item = items.get(code);
        if (item == null) return null;
        Set<String> used = new LinkedHashSet<>();
        for (User u : users.values()) {
            for (Loan l : u.borrows) {
                if (l.code.equals(code) && l.item != null && (l.due == null || l.active())) used.add(l.item);
            }
        }
        for (Reservation r : reservations) {
            if (r.code.equals(code) && r.item != null) used.add(r.item);
        }
        for (int n = 1; n <= item.copies; n++) {
            String copy = code + "." + n;
            if (!used.contains(copy)) return copy;
        }
        return null;
    }

    /**
     * The store's product id of an item (its Google Play SKU and purchase code): "melnevex." and
     * the code in lower case with '-' as '_', e.g. melnevex.m3001_2402.
     */
    static String productId(Item item) {
        return "melnevex." + item.code.toLowerCase(Locale.ROOT).replace('-', '_');
    }

    /** The item of a product id, or of a bare item code; null when it names none. */
    synchronized Item itemOfProduct(String productId) {
        if (productId == null) return null;
        Item item = items.get(productId);
        if (item != null) return item;
        for (Item i : items.values()) {
            if (productId(i).equalsIgnoreCase(productId)) return i;
        }
        return null;
    }

    /** Starts a session that ends after the given seconds. */
    synchronized Session startSession(User user, long seconds) {
        Session s = startSession(user);
        s.expiresAt = System.currentTimeMillis() + seconds * 1000;
        return s;
    }

    /** Hands out a new random key of a kind for a user, valid for the given seconds. */
    synchronized Grant issueGrant(String kind, User user, long seconds) {
        Grant g = new Grant(kind, UUID.randomUUID().toString().replace("-", ""), user,
                System.currentTimeMillis() + seconds * 1000);
        grants.put(kind + ":" + g.value, g);
        return g;
    }

    /** The grant of a kind and key, or null when it was never handed out, was used up or has expired. */
    synchronized Grant grant(String kind, String value) {
        if (value == null) return null;
        Grant g = grants.get(kind + ":" + value);
        if (g != null && System.currentTimeMillis() > g.expiresAt) {
            grants.remove(kind + ":" + value);
            return null;
        }
        return g;
    }

    /** Like {@link #grant}, and uses it up. */
    synchronized Grant takeGrant(String kind, String value) {
        Grant g = grant(kind, value);
        if (g != null) grants.remove(kind + ":" + value);
        return g;
    }

    /** Starts a session: a guest one for a null user. The token is new and random. */
    synchronized Session startSession(User user) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), user);
        sessions.put(s.token, s);
        return s;
    }

    /** The session of a token, or null when the token was never handed out or has ended. */
    synchronized Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.expiresAt != 0 && System.currentTimeMillis() > s.expiresAt) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    synchronized void endSession(String token) {
        sessions.remove(token);
    }
}
