package stubs.server;

import com.google.gson.JsonObject;

/**
 * The account service (the app's ServiceUrls.getAccountUrl()): JSON over REST, answers
 * {"data": ...} (melnevex.lib.ookbeeme.service.BaseResponse).
 */
final class AccountService extends Service {

    AccountService(State state) {
        super(state);
        on("GET", "melnevex/{app}/flags", this::flags);
    }

    /**
     * The signed-in caller's flags (FeatureFlagsRequest: data.isGlobalTester, and isB2BApp that
     * the login dialog reads). The path names the app's id, not the user: the token says who.
     */
    private Object flags(Exchange ex) throws Exception {
        return data(flagsOf(ex.user().user));
    }

    static JsonObject flagsOf(State.User user) {
        JsonObject flags = new JsonObject();
        flags.addProperty("isGlobalTester", user.globalTester);
        flags.addProperty("isB2BApp", user.b2b);
        return flags;
    }

    static JsonObject data(Object value) {
        JsonObject o = new JsonObject();
        o.add("data", Exchange.GSON.toJsonTree(value));
        return o;
    }
}
