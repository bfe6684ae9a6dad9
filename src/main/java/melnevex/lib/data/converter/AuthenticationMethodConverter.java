/*
 * Builds an AuthenticationMethodInfo from the response's "d" object; a missing or non-object "d"
 * makes getJSONObject throw a JSONException that reaches the caller.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.AuthenticationMethodInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationMethodConverter extends JsonConverter<AuthenticationMethodInfo> {
    @Override
    protected AuthenticationMethodInfo parseCore(JSONObject json) throws JSONException {
        JSONObject authen = json.getJSONObject("d");
        return new AuthenticationMethodInfo(authen);
    }
}
