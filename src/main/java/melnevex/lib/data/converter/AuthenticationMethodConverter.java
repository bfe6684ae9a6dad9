package melnevex.lib.data.converter;

import melnevex.lib.data.AuthenticationMethodInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class AuthenticationMethodConverter extends JsonConverter<AuthenticationMethodInfo> {
    @Override
    protected AuthenticationMethodInfo parseCore(c_2 json) throws b_2 {
        // Only the result of f("d") is handed on; other top-level entries are dropped.
        c_2 authen = json.f("d");
        return new AuthenticationMethodInfo(authen);
    }
}
