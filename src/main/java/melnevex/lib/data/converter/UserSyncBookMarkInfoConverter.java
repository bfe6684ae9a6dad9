/*
 * Turns the whole response object into a UserSyncBookMarkInfo by passing it unchanged to that
 * model's constructor, with no "d" unwrapping.
 */
package melnevex.lib.data.converter;

import melnevex.lib.api.JsonConverter;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncBookMarkInfoConverter extends JsonConverter<UserSyncBookMarkInfo> {

    @Override
    protected UserSyncBookMarkInfo parseCore(JSONObject json) throws JSONException {
        return new UserSyncBookMarkInfo(json);
    }
}
