package melnevex.lib.data.converter;

import melnevex.lib.data.ExternalAuthenInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalAuthenConverter extends JsonConverter<ExternalAuthenInfo> {
    @Override
    protected ExternalAuthenInfo parseCore(JSONObject json) throws JSONException {
        // A JSONException from f("d") is not caught here and reaches the caller.
        JSONObject profileJson = json.getJSONObject("d");
        return new ExternalAuthenInfo(profileJson);
    }
}
