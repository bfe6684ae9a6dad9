package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A user's library as the library services compute it from the state: the items the user owns,
 * the issues their magazine subscriptions have brought, and the loans still running. The right
 * to read an item's content follows from it and from nothing else.
 */
final class Shelf {

    /** Pages a sample shows (and EPUB samples hold the first chapter only). */
    static final int SAMPLE_PAGES = 3;

    /** One item on a user's shelf. */
    static final class Entry {
        final State.Item item;
        /** own, subscription or loan. */
        final String source;
        final State.Loan loan;
        /** Day it came into the library, yyyy-MM-dd (an issue released while the server runs: the moment). */
        final String added;

        Entry(State.Item item, String source, State.Loan loan, String added) {
            this.item = item;
            this.source = source;
            this.loan = loan;
            this.added = added;
        }
    }

    private Shelf() {
    }

    /** The user's shelf, removed items included: owned first, then subscription issues, then loans. */
    static List<Entry> entries(State state, State.User user) {
        Map<String, Entry> out = new LinkedHashMap<>();
        for (String code : user.owns) {
            State.Item item = state.items.get(code);
            if (item == null) continue;
            String added = user.acquired.get(code);
            out.put(code, new Entry(item, "own", null, added != null ? added : item.released));
        }
        for (State.MagazineSubscription s : user.subscriptions) {
            for (State.Item issue : delivered(state, s)) {
                out.putIfAbsent(issue.code, new Entry(issue, "subscription", null, issue.releasedAt != null ? issue.releasedAt : issue.released));
            }
        }
        for (State.Loan loan : user.borrows) {
            State.Item item = state.items.get(loan.code);
            if (item == null || !loan.active()) continue;
            out.putIfAbsent(loan.code, new Entry(item, "loan", loan, loan.started.toString()));
        }
        return new ArrayList<>(out.values());
    }

    /** The entry of one item on the user's shelf, or null (a guest has none). */
    static Entry entry(State state, State.User user, String code) {
        if (user == null || code == null) return null;
        for (Entry e : entries(state, user)) {
            if (e.item.code.equals(code)) return e;
        }
        return null;
    }

    /** True when the user may read the whole item: it is on their shelf (a removed item still is). */
    static boolean entitled(State state, State.User user, State.Item item) {
        return entry(state, user, item.code) != null;
    }

    /** The issues a subscription has brought: released on or after its day, oldest first, up to its count. */
    static List<State.Item> delivered(State state, State.MagazineSubscription s) {
        List<State.Item> issues = new ArrayList<>();
        State.Magazine magazine = state.magazines.get(s.magazine);
        if (magazine == null || s.from == null) return issues;
        String today = LocalDate.now().toString();
        for (State.Item issue : magazine.issues) {
            if (issue.released.compareTo(s.from) >= 0 && issue.released.compareTo(today) <= 0) issues.add(issue);
        }
        issues.sort(Comparator.comparing((State.Item i) -> i.released));
        return issues.size() > s.issues ? issues.subList(0, s.issues) : issues;
    }

    /** Issues a subscription still has to bring. */
    static int remaining(State state, State.MagazineSubscription s) {
        return Math.max(0, s.issues - delivered(state, s).size());
    }

    /**
     * The number the library gives an item: an audiobook's is its audio id (the digits of its
     * code, 5001), which the app reads back as the audio id; others count up in data order.
     */
    static int libraryId(State state, State.Item item) {
        if (item.kind.equals("audio") && Audio.id(item) != 0) return Audio.id(item);
        int i = 1;
        for (String code : state.items.keySet()) {
            if (code.equals(item.code)) return i;
            i++;
        }
        return 0;
    }

    /** The item of a library id or code (the paths name either), or null. */
    static State.Item itemOf(State state, String codeOrId) {
        State.Item item = state.items.get(codeOrId);
        if (item != null || codeOrId == null || !codeOrId.matches("\\d+")) return item;
        for (State.Item i : state.items.values()) {
            if (String.valueOf(libraryId(state, i)).equals(codeOrId)) return i;
        }
        return null;
    }

    /** The app's item type names (UserLibraryInfo.TYPE_*). */
    static String itemType(State.Item item) {
        switch (item.kind) {
            case "magazine": return "Magazine";
            case "newspaper": return "Newspaper";
            case "audio": return "Audio";
            case "course": return "Skilllane";
            default: return "Book";
        }
    }

    /** How the item's content comes: epub (books), pdf (magazine and newspaper pages), audio or video. */
    static String format(State.Item item) {
        switch (item.kind) {
            case "book":
            case "disney":
                return "epub";
            case "magazine":
            case "newspaper":
                return "pdf";
            case "audio":
                return "audio";
            default:
                return "video";
        }
    }

    /** A day as the library's ISO time stamps write it (a moment already written so stays). */
    static String iso(String day) {
        return day == null || day.contains("T") ? day : day + "T00:00:00Z";
    }

    /** Authors of an item by name, joined. */
    static String authors(State state, State.Item item) {
        List<String> names = new ArrayList<>();
        for (String a : item.authors) {
            State.Named n = state.authors.get(a);
            if (n != null) names.add(n.name);
        }
        if (names.isEmpty() && item.publisher != null && state.publishers.containsKey(item.publisher)) {
            names.add(state.publishers.get(item.publisher).name);
        }
        return String.join(", ", names);
    }

    static String upper(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }
}
