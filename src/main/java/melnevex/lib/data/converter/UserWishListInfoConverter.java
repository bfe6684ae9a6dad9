package melnevex.lib.data.converter;

import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWishListInfoConverter extends JsonConverter<UserWishListInfo> {
    @Override
    protected UserWishListInfo parseCore(JSONObject json) throws JSONException {
        // Only the result of f("d") is passed on; a JSONException reaches the caller.
        JSONObject profileJson = json.getJSONObject("d");
        return new UserWishListInfo(profileJson);
    }
}
