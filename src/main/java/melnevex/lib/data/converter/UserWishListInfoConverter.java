package melnevex.lib.data.converter;

import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class UserWishListInfoConverter extends JsonConverter<UserWishListInfo> {
    @Override
    protected UserWishListInfo parseCore(c_2 json) throws b_2 {
        // Only the result of f("d") is passed on; a b_2 reaches the caller.
        c_2 profileJson = json.f("d");
        return new UserWishListInfo(profileJson);
    }
}
