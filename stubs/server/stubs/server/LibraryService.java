package stubs.server;

import com.google.gson.JsonObject;

/**
 * The library service (the app's ServiceUrls.getLibraryUrl(), bookservice.asmx): POST of a JSON
 * body to the method's name, answered as {"d": ...} (melnevex.lib.api.ApiRequest, SessionLoader).
 */
final class LibraryService extends Service {

    LibraryService(State state) {
        super(state);
        on("POST", "RequestSessionID", this::requestSessionId);
        on("POST", "RefreshToken", this::refreshToken);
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
     * {tokenkey} -> {"d": new token} for a session this server knows, for the same user; the old
     * token ends. {"d": null} for any other key (SessionLoader then asks for a new session).
     */
    private Object refreshToken(Exchange ex) throws Exception {
        String key = ex.bodyString("tokenkey");
        synchronized (state) {
            State.Session old = state.session(key);
            if (old == null) return d(null);
            state.endSession(key);
            return d(state.startSession(old.user).token);
        }
    }

    private static JsonObject d(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("d", value);
        return o;
    }
}
