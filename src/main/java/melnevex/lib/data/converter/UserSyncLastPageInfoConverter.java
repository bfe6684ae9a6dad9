package melnevex.lib.data.converter;

import melnevex.lib.api.JsonConverter;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageInfo;

import org.d.b_2;
import org.d.c_2;

public class UserSyncLastPageInfoConverter extends JsonConverter<UserSyncLastPageInfo> {

    @Override
    protected UserSyncLastPageInfo parseCore(c_2 json) throws b_2 {
        // Only the result of f("d") is passed on, unlike the bookmark converter.
        c_2 profileJson = json.f("d");
        return new UserSyncLastPageInfo(profileJson);
    }
}
