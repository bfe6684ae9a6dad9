package stubs.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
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
    final Map<Integer, Sender> senders = new LinkedHashMap<>();
    /** Messages, oldest first. */
    final List<Message> messages = new ArrayList<>();
    final List<AudioPlan> audioPlans = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();

    /** Loads catalog.json, users.json, widgets.json and (where present) media.json from the given folder. */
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
        return state;
    }

    private static <T> T read(Gson gson, Path file, Class<T> type) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return gson.fromJson(in, type);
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
