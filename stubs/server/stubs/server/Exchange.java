package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request as a service sees it: method, the path below the service's root, query, headers,
 * JSON body, the caller found from its token, and the reply.
 */
public final class Exchange {

    /** Thrown by a handler to answer with an HTTP error and the body {"error":{"message":...,"code":status}}. */
    public static final class HttpError extends Exception {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * An answer that is not JSON (a page, a redirect, a file): a handler returns it and it is sent
     * as it is, with its own status.
     */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** A 302 to the location, which may be relative to the request's URL. */
        static Raw redirect(String location) {
            Raw r = new Raw(302, "text/plain; charset=utf-8", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }
    }

    /** Who called: a user, or a guest (user null). */
    public static final class Caller {
        final State.User user;

        Caller(State.User user) {
            this.user = user;
        }

        boolean isGuest() {
            return user == null;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern TOKEN = Pattern.compile("Token\\s+token=\"([^\"]*)\"");

    final HttpExchange http;
    final State state;
    /** The path below the service's root, without a leading slash, e.g. "GetWidgetInfo". */
    final String path;
    final Map<String, String> params = new HashMap<>();
    private final Map<String, String> query = new HashMap<>();
    private byte[] body;
    private JsonElement json;

    Exchange(HttpExchange http, State state, String path) {
        this.http = http;
        this.state = state;
        this.path = path;
        String raw = http.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(key), decode(value));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    String method() {
        return http.getRequestMethod();
    }

    String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    String query(String name) {
        return query.get(name);
    }

    byte[] body() throws IOException {
        if (body == null) body = http.getRequestBody().readAllBytes();
        return body;
    }

    /** The body as a JSON object; an empty body is an empty object. */
    JsonObject jsonBody() throws IOException, HttpError {
        if (json == null) {
            String text = new String(body(), StandardCharsets.UTF_8).trim();
            try {
                json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            } catch (JsonSyntaxException e) {
                throw new HttpError(400, "The body is not JSON");
            }
        }
        if (!json.isJsonObject()) throw new HttpError(400, "The body is not a JSON object");
        return json.getAsJsonObject();
    }

    /** A string member of the body, or null. */
    String bodyString(String name) throws IOException, HttpError {
        JsonElement e = jsonBody().get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** An int member of the body, or the fallback when it is absent or null. */
    int bodyInt(String name, int fallback) throws IOException, HttpError {
        JsonElement e = jsonBody().get(name);
        if (e == null || e.isJsonNull()) return fallback;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            throw new HttpError(400, name + " is not a number");
        }
    }

    /** The token of the Authorization header (Token token="..."), or null. */
    String headerToken() {
        String auth = header("Authorization");
        if (auth == null) return null;
        Matcher m = TOKEN.matcher(auth);
        return m.find() ? m.group(1) : auth.trim();
    }

    /**
     * The caller, from the Authorization header or else the body's tokenContext.TokenKey. No token,
     * an empty one or "Guest" is a guest; a token this server never handed out (or ended) is
     * refused with 401, which the app reports through its listeners' onFailure.
     */
    Caller caller() throws IOException, HttpError {
        String token = headerToken();
        // RoboSpice requests write Token token="null" when they hold no token of their own.
        if (token == null || token.isEmpty() || token.equals("null")) {
            token = null;
            if (method().equals("POST")) {
                JsonElement ctx = jsonBody().get("tokenContext");
                if (ctx != null && ctx.isJsonObject()) {
                    JsonElement key = ctx.getAsJsonObject().get("TokenKey");
                    if (key != null && !key.isJsonNull()) token = key.getAsString();
                }
            }
        }
        if (token == null || token.isEmpty() || token.equals("Guest")) return new Caller(null);
        State.Session session = state.session(token);
        if (session == null) throw new HttpError(401, "The token is not valid or has expired");
        return new Caller(session.user);
    }

    /** The caller, who must be a signed-in user. */
    Caller user() throws IOException, HttpError {
        Caller c = caller();
        if (c.isGuest()) throw new HttpError(401, "Sign in first");
        return c;
    }

    /** HideMature: true drops mature items from lists. */
    boolean hideMature() {
        return "true".equalsIgnoreCase(header("HideMature")) || "true".equalsIgnoreCase(query("hideMature"));
    }

    /** Scheme, host and port that the client used, e.g. http://127.0.0.1:8765, for URLs in answers. */
    String origin() {
        String host = header("Host");
        if (host == null) host = "127.0.0.1:" + http.getLocalAddress().getPort();
        return (http instanceof HttpsExchange ? "https://" : "http://") + host;
    }

    /**
     * The service's base URL as the caller reached it, ending in "/", e.g.
     * http://127.0.0.1:8765/shop/: the URLs of the covers and files a service serves start with it.
     */
    String base() {
        String full = http.getRequestURI().getPath();
        int end = full.length() - path.length();
        String root = end > 0 && full.endsWith(path) ? full.substring(0, end) : "/";
        return origin() + (root + "/").replaceAll("/+", "/");
    }

    void reply(int status, Object value) throws IOException {
        if (value instanceof Raw) {
            Raw raw = (Raw) value;
            raw.headers.forEach((k, v) -> http.getResponseHeaders().set(k, v));
            http.getResponseHeaders().set("Content-Type", raw.type);
            http.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(raw.body);
            }
            return;
        }
        byte[] bytes = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        http.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    void replyError(int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        // the app's ookbeeme ApiError reads the status from here (RegisterDialog: 400, 409; logins: 401, 403)
        error.addProperty("code", status);
        JsonObject root = new JsonObject();
        root.add("error", error);
        reply(status, root);
    }
}
