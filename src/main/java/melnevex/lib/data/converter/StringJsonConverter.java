/*
 * Returns the "d" value as a string when present, otherwise the whole object's JSON text, so
 * {"x":1} yields the text {"x":1}.
 */
package melnevex.lib.data.converter;

import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class StringJsonConverter extends JsonConverter<String> {
    @Override
    protected String parseCore(JSONObject json) throws JSONException {
        if (json.has("d")) {
            return json.getString("d");
        }
        return json.toString();
    }
}
