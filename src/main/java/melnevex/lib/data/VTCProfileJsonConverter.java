/*
 * Fills the VTCProfileInfo passed to the constructor from a response's "d" part via
 * setLastedRequest and returns that same instance, so every parse updates one shared object.
 */
package melnevex.lib.data;

import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class VTCProfileJsonConverter extends JsonConverter<VTCProfileInfo> {
    private VTCProfileInfo _profile;

    public VTCProfileJsonConverter(VTCProfileInfo profile) {
        _profile = profile;
    }

    @Override
    protected VTCProfileInfo parseCore(JSONObject json) throws JSONException {
        _profile.setLastedRequest(json);
        return _profile;
    }
}
