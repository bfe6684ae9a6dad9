package melnevex.lib.data.converter;

import melnevex.lib.api.JsonConverter;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;

import org.d.b_2;
import org.d.c_2;

public class UserSyncBookMarkInfoConverter extends JsonConverter<UserSyncBookMarkInfo> {

    @Override
    protected UserSyncBookMarkInfo parseCore(c_2 json) throws b_2 {
        // Takes the whole object, unlike the last-page converter, which uses "d".
        return new UserSyncBookMarkInfo(json);
    }
}
