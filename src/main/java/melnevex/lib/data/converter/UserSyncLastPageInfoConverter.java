/*
 * Builds a UserSyncLastPageInfo from the "d" object of a response; if "d" is absent or not an
 * object, the JSONException from getJSONObject reaches the caller.
 */
package melnevex.lib.data.converter;

import melnevex.lib.api.JsonConverter;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncLastPageInfoConverter extends JsonConverter<UserSyncLastPageInfo> {

    @Override
    protected UserSyncLastPageInfo parseCore(JSONObject json) throws JSONException {
        JSONObject profileJson = json.getJSONObject("d");
        return new UserSyncLastPageInfo(profileJson);
    }
}
