package stubs.server;

import com.google.gson.JsonObject;

/**
 * The member authorisation host the app fixes (https://auth.api.example/, UserRequestFactory
 * createAuthorizeRequest): POST authorize, answered as {"data": ...} (MelnevexMeUserResponse).
 */
final class AuthApiService extends Service {

    AuthApiService(State state) {
        super(state);
        on("POST", "authorize", this::authorize);
    }

    /**
     * {accessToken, deviceId, appCode} -> {data: {melnevexMeUserId, userName}} for the user whose
     * account session the access token is (POST auth of the account service); 401 for a token
     * that is no live user session. MelnevexMeUser takes no other field.
     */
    private Object authorize(Exchange ex) throws Exception {
        String token = ex.bodyString("accessToken");
        if (token == null || token.isEmpty()) throw new Exchange.HttpError(400, "accessToken is required");
        State.Session session = state.session(token);
        if (session == null || session.user == null) throw new Exchange.HttpError(401, "The access token is not valid or has expired");
        JsonObject o = new JsonObject();
        o.addProperty("melnevexMeUserId", session.user.userId);
        o.addProperty("userName", session.user.username != null ? session.user.username : session.user.melnevexId);
        return AccountService.data(o);
    }
}
