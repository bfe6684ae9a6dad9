package stubs.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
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
    }

    static final class Users {
        List<User> users = new ArrayList<>();
    }

    static final class Loan {
        String code;
        /** Days from the server's start until the loan is due back. */
        int days;
        transient LocalDate due;
    }

    static final class User {
        int userId;
        String melnevexId;
        String password;
        String firstName;
        String lastName;
        boolean globalTester;
        boolean b2b;
        /** yyyy-MM-dd. */
        String registered;
        Set<String> owns = new LinkedHashSet<>();
        List<Loan> borrows = new ArrayList<>();
        Set<String> wishlist = new LinkedHashSet<>();
        /** author, publisher and category codes the user follows, by kind. */
        Map<String, Set<String>> follows = new HashMap<>();
        /** Codes of owned items the user removed from their library; a restore takes them back. */
        Set<String> removed = new LinkedHashSet<>();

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

    /** library.json: promo codes, the promotions that hand them out, and the library's part of each user. */
    static final class Library {
        List<PromoCode> promoCodes = new ArrayList<>();
        List<CodePromotion> codePromotions = new ArrayList<>();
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

    /** A promotion of a promo code (the user library's promotion/{id}); its share link redeems the code. */
    static final class CodePromotion {
        int id;
        String title;
        String subTitle;
        String detail;
        String code;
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

    /** A token handed out by a service: a guest session (user null) or a signed-in user's. */
    static final class Session {
        final String token;
        final User user;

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
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Page> pages = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Library: promo codes by code (upper case), their promotions by id. */
    final Map<String, PromoCode> promoCodes = new LinkedHashMap<>();
    final Map<Integer, CodePromotion> codePromotions = new LinkedHashMap<>();

    /** Loads catalog.json, users.json and widgets.json from the given folder. */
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
            state.users.put(u.userId, u);
        }
        for (Page p : read(gson, dataDir.resolve("widgets.json"), Pages.class).pages) {
            state.pages.put(p.id, p);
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
        library.promoCodes.forEach(c -> promoCodes.put(c.code.toUpperCase(java.util.Locale.ROOT), c));
        library.codePromotions.forEach(p -> codePromotions.put(p.id, p));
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

    /** Starts a session: a guest one for a null user. The token is new and random. */
    synchronized Session startSession(User user) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), user);
        sessions.put(s.token, s);
        return s;
    }

    /** The session of a token, or null when the token was never handed out or has ended. */
    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized void endSession(String token) {
        sessions.remove(token);
    }
}
