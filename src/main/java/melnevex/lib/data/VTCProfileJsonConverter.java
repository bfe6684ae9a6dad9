package melnevex.lib.data;

import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class VTCProfileJsonConverter extends JsonConverter<VTCProfileInfo> {
    private VTCProfileInfo _profile;

    /**
     * Each parse updates and returns this same profile instance, not a new one.
     */
    public VTCProfileJsonConverter(VTCProfileInfo profile) {
        _profile = profile;
    }

    @Override
    protected VTCProfileInfo parseCore(c_2 json) throws b_2 {
        _profile.setLastedRequest(json);
        return _profile;
    }
}
