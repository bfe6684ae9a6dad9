package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The TK Park OAuth host (the app's com.evravan.oauth.OAuthConfig: authUrl and OAuthHost,
 * https://oauth.example/). The app's LoginActivity opens GET authorize?... in a WebView; the
 * page signs a user in with the user name or e-mail and password of users.json and redirects
 * to the redirect URI ("app", relative to authUrl) with ?code=, or ?error=cancel_signin when the
 * user cancels. The app then POSTs the code to access_token (AuthServiceClient) for the
 * tokens that the TK user service's auth/v2/tkpark/authorize/token takes.
 */
final class OAuthService extends Service {

    /** Lifetimes of a code, an access token and a refresh token. */
    private static final long CODE_SECONDS = 600;
    private static final long ACCESS_SECONDS = 3600;
    private static final long REFRESH_SECONDS = 30 * 24 * 3600;

    OAuthService(State state) {
        super(state);
        on("GET", "authorize", this::authorizePage);
        on("POST", "authorize", this::signIn);
        on("GET", "app", this::landing);
        on("POST", "access_token", this::accessToken);
    }

    /**
     * ?response_type=code&client_id=&redirect_uri= -> the sign-in page. Another response type
     * goes back to the redirect URI with error and error_message, as LoginActivity reads them.
     */
    private Object authorizePage(Exchange ex) throws Exception {
        String redirect = ex.query("redirect_uri");
        if (redirect == null || redirect.isEmpty()) return page(400, "The request names no redirect_uri.", null, null);
        if (!"code".equals(ex.query("response_type"))) {
            return Exchange.Raw.redirect(redirect + "?error=unsupported_response_type&error_message="
                    + encode("Only the code response type is supported"));
        }
        return page(200, null, ex.query("client_id"), redirect);
    }

    /**
     * The page's form {username, password, client_id, redirect_uri, action}: a redirect with a
     * new one-use code for the user; with action=cancel, a redirect with error=cancel_signin; a
     * wrong user name or password shows the page again with the reason.
     */
    private Object signIn(Exchange ex) throws Exception {
        Map<String, String> form = form(ex);
        String redirect = form.get("redirect_uri");
        String clientId = form.getOrDefault("client_id", "");
        if (redirect == null || redirect.isEmpty()) return page(400, "The request names no redirect_uri.", null, null);
        if ("cancel".equals(form.get("action"))) {
            return Exchange.Raw.redirect(redirect + "?error=cancel_signin&error_message=" + encode("Sign-in cancelled"));
        }
        State.User user;
        synchronized (state) {
            user = state.userByLogin(form.get("username"));
        }
        if (user == null || !user.password.equals(form.get("password"))) {
            return page(200, "The user name or password is not correct.", clientId, redirect);
        }
        State.Grant code = state.issueGrant("oauth-code", user, CODE_SECONDS);
        code.values.put("client_id", clientId);
        code.values.put("redirect_uri", redirect);
        return Exchange.Raw.redirect(redirect + "?code=" + code.value);
    }

    /** Where the redirect lands when a browser follows it (the app's WebView stops before). */
    private Object landing(Exchange ex) {
        String text = ex.query("code") != null ? "Signed in. Return to the app." : "Sign-in ended. Return to the app.";
        return new Exchange.Raw(200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * TokenRequest {grant_type "authorization_code", code, client_id, client_secret,
     * redirect_uri} (the app sends Gson JSON under a form Content-Type; a form body is read too)
     * -> TkAuthResponseInfo {token_type, access_token, refresh_token, expires_in}. The code is
     * used up; an unknown, used or expired code, or one given to another client or redirect URI,
     * is 400. The client secret is not checked: the app's ships empty and no client list exists
     * here.
     */
    private Object accessToken(Exchange ex) throws Exception {
        Map<String, String> form = form(ex);
        if (!"authorization_code".equals(form.get("grant_type"))) {
            throw new Exchange.HttpError(400, "unsupported_grant_type: only authorization_code is supported");
        }
        State.Grant code;
        synchronized (state) {
            code = state.grant("oauth-code", form.get("code"));
            if (code == null) throw new Exchange.HttpError(400, "invalid_grant: the code is not valid, was used or has expired");
            if (!code.values.get("client_id").equals(form.getOrDefault("client_id", ""))
                    || !code.values.get("redirect_uri").equals(form.get("redirect_uri"))) {
                throw new Exchange.HttpError(400, "invalid_grant: the code was given to another client or redirect_uri");
            }
            state.takeGrant("oauth-code", code.value);
        }
        State.Grant access = state.issueGrant("oauth-access", code.user, ACCESS_SECONDS);
        State.Grant refresh = state.issueGrant("oauth-refresh", code.user, REFRESH_SECONDS);
        JsonObject o = new JsonObject();
        o.addProperty("token_type", "bearer");
        o.addProperty("access_token", access.value);
        o.addProperty("refresh_token", refresh.value);
        o.addProperty("expires_in", ACCESS_SECONDS);
        return o;
    }

    /** The sign-in page, with a reason line when there is one. */
    private static Exchange.Raw page(int status, String error, String clientId, String redirect) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>TK Park sign in</title></head><body>"
                + "<h1>TK Park sign in</h1>");
        if (error != null) html.append("<p id=\"error\">").append(escape(error)).append("</p>");
        if (redirect != null) {
            html.append("<form method=\"post\" action=\"authorize\">")
                    .append("<input type=\"hidden\" name=\"response_type\" value=\"code\">")
                    .append("<input type=\"hidden\" name=\"client_id\" value=\"").append(escape(clientId == null ? "" : clientId)).append("\">")
                    .append("<input type=\"hidden\" name=\"redirect_uri\" value=\"").append(escape(redirect)).append("\">")
                    .append("<p><label>User name or e-mail<br><input name=\"username\" autocomplete=\"username\"></label></p>")
                    .append("<p><label>Password<br><input type=\"password\" name=\"password\"></label></p>")
                    .append("<p><button type=\"submit\" name=\"action\" value=\"signin\">Sign in</button> ")
                    .append("<button type=\"submit\" name=\"action\" value=\"cancel\">Cancel</button></p></form>");
        }
        html.append("</body></html>");
        return new Exchange.Raw(status, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The body's fields: a JSON object's string members, or a form-urlencoded body's pairs. */
    private static Map<String, String> form(Exchange ex) throws Exception {
        Map<String, String> form = new HashMap<>();
        String text = new String(ex.body(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonElement json;
            try {
                json = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw new Exchange.HttpError(400, "The body is not JSON");
            }
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) form.put(e.getKey(), e.getValue().getAsString());
            }
            return form;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Spaces as %20: LoginActivity drops the "+" signs of error_message rather than reading them as spaces. */
    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
