/*
 * Adds a refId to the CelcomInfo fields; optString gives an empty string when the key is missing.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class RegisterCelcomInfo extends CelcomInfo {
    private String _refId;

    public RegisterCelcomInfo(JSONObject json) {
        super(json);
        _refId = json.optString("refId");
    }

    public String getRefId() {
        return _refId;
    }
}
