package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The message service (the app's ServiceUrls.getMessageUrl(), https://message.example/, reached
 * through stubs/hosts; the Retrofit MessageClient and the RoboSpice MeClientMessageAPIServices):
 * the messages of media.json, to every user (user 0) or to one, with each user's read marks,
 * answered as {"data": ...}.
 * <p>
 * A list call names a range "{from},{to}": the messages older than id from ("n", or anything
 * not a number, for the newest) and newer than id to (0 for no bound), newest first, at most
 * "limit" (default 25). The app pages its notifications with "n,0", then "{last id it has},0".
 * The user's calls take the user from the token (no or an unknown one: 401); the user segment of
 * the path is not read.
 */
final class MessageService extends Service {

    static final int DEFAULT_LIMIT = 25;
    /** The form of sendDate: the ISO date and time (local) the app's date parser reads. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    MessageService(State state) {
        super(state);
        on("GET", "app/{app}/user/{user}/notifications/{range}", this::notifications);
        on("GET", "app/{app}/user/{user}/messages/{range}", this::userMessages);
        on("GET", "app/{app}/messages/{range}", this::appMessages);
        on("GET", "app/{app}/user/{user}/message/{id}/newmessagecount", this::userCount);
        on("GET", "app/{app}/message/{id}/newmessagecount", this::appCount);
        on("PUT", "app/{app}/user/{user}/message/{id}/read", this::read);
        on("PUT", "app/{app}/user/{user}/appmessage/{id}/read", this::read);
        on("GET", "sender/{id}", this::sender);
    }

    /** GetNotificationsCore: {"data": {"items": [{id, title, detail, linkUrl, sendDate, isRead}]}}. */
    private Object notifications(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            return page(ex, user, visible(user, false), false);
        }
    }

    /** GetMessageCore of the user's messages (the same messages as their notifications). */
    private Object userMessages(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        synchronized (state) {
            return page(ex, user, visible(user, autoDisplayOnly(ex)), true);
        }
    }

    /** GetMessageCore of the messages to every user; read marks are the caller's, if any. */
    private Object appMessages(Exchange ex) throws Exception {
        State.User user = knownUser(ex);
        synchronized (state) {
            List<State.Message> list = new ArrayList<>();
            for (State.Message m : state.messages) {
                if (m.user == 0 && (!autoDisplayOnly(ex) || m.autoDisplay)) list.add(m);
            }
            return page(ex, user, list, true);
        }
    }

    /** GetCountNewMessageCore: {"data": {"value": the user's unread messages newer than id}}. */
    private Object userCount(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        int after = number(ex.params.get("id"), 0);
        synchronized (state) {
            int n = 0;
            for (State.Message m : visible(user, false)) {
                if (m.id > after && !user.readMessages.contains(m.id)) n++;
            }
            return count(n);
        }
    }

    /**
     * GetCountNewMessageCore for the messages to every user newer than id (the app sends this one
     * without a user; with one, those the user read are left out).
     */
    private Object appCount(Exchange ex) throws Exception {
        State.User user = knownUser(ex);
        int after = number(ex.params.get("id"), 0);
        synchronized (state) {
            int n = 0;
            for (State.Message m : state.messages) {
                if (m.user == 0 && m.id > after && (user == null || !user.readMessages.contains(m.id))) n++;
            }
            return count(n);
        }
    }

    /**
     * SubmitMessageReadCore: marks a message the caller can see as read, {"data": {"isSuccess":
     * true, "userMessage": ...}}. 401 without a signed-in user (a read mark is a user's), 404 for
     * a message that is not theirs to see.
     */
    private Object read(Exchange ex) throws Exception {
        State.User user = ex.user().user;
        int id = number(ex.params.get("id"), -1);
        synchronized (state) {
            for (State.Message m : visible(user, false)) {
                if (m.id != id) continue;
                boolean first = user.readMessages.add(m.id);
                return Audio.success(true, first ? "Marked as read" : "Already read");
            }
        }
        throw new Exchange.HttpError(404, "No message " + ex.params.get("id"));
    }

    /** SenderCore: {"data": {id, name, description}}; 404 for no such sender. */
    private Object sender(Exchange ex) throws Exception {
        synchronized (state) {
            State.Sender s = state.senders.get(number(ex.params.get("id"), -1));
            if (s == null) throw new Exchange.HttpError(404, "No sender " + ex.params.get("id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("name", s.name);
            o.addProperty("description", s.description);
            return Audio.data(o);
        }
    }

    // ----------------------------------------------------------------

    /** The messages a user sees: those to everyone and those to them, oldest first. */
    private List<State.Message> visible(State.User user, boolean autoDisplayOnly) {
        List<State.Message> list = new ArrayList<>();
        for (State.Message m : state.messages) {
            if ((m.user == 0 || m.user == user.userId) && (!autoDisplayOnly || m.autoDisplay)) list.add(m);
        }
        return list;
    }

    private JsonObject page(Exchange ex, State.User user, List<State.Message> list, boolean message) throws Exchange.HttpError {
        String range = ex.params.get("range");
        int comma = range.indexOf(',');
        if (comma < 0) throw new Exchange.HttpError(400, "The range is {from},{to}");
        int before = number(range.substring(0, comma), Integer.MAX_VALUE);
        int after = number(range.substring(comma + 1), 0);
        int limit = number(ex.query("limit"), DEFAULT_LIMIT);
        JsonArray items = new JsonArray();
        for (int i = list.size() - 1; i >= 0 && items.size() < limit; i--) {
            State.Message m = list.get(i);
            if (m.id >= before || m.id <= after) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("title", m.title);
            o.addProperty("detail", m.detail);
            o.addProperty("linkUrl", m.linkUrl);
            o.addProperty("sendDate", m.sent.format(DATE));
            o.addProperty("isRead", user != null && user.readMessages.contains(m.id));
            if (message) {
                o.addProperty("senderId", m.sender);
                o.addProperty("autoDisplay", m.autoDisplay);
            }
            items.add(o);
        }
        return Audio.data(Audio.items("items", items));
    }

    private static JsonObject count(int n) {
        JsonObject v = new JsonObject();
        v.addProperty("value", n);
        return Audio.data(v);
    }

    private static boolean autoDisplayOnly(Exchange ex) {
        return "true".equalsIgnoreCase(ex.query("autoDisplayOnly"));
    }

    /** The user of a token this server handed out, or null (no token, a guest, or an unknown one). */
    private State.User knownUser(Exchange ex) {
        State.Session s = state.session(ex.headerToken());
        return s == null ? null : s.user;
    }

    private static int number(String s, int fallback) {
        if (s == null) return fallback;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
