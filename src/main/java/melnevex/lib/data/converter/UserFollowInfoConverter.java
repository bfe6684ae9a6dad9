package melnevex.lib.data.converter;

import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowInfoConverter extends JsonConverter<UserFollowInfo> {
    @Override
    protected UserFollowInfo parseCore(JSONObject json) throws JSONException {
        // Only the result of f("d") is passed on; a JSONException reaches the caller.
        JSONObject profileJson = json.getJSONObject("d");
        return new UserFollowInfo(profileJson);
    }
}
