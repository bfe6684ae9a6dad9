package melnevex.lib.data.converter;

import melnevex.lib.data.ExternalAuthenInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class ExternalAuthenConverter extends JsonConverter<ExternalAuthenInfo> {
    @Override
    protected ExternalAuthenInfo parseCore(c_2 json) throws b_2 {
        // A b_2 from f("d") is not caught here and reaches the caller.
        c_2 profileJson = json.f("d");
        return new ExternalAuthenInfo(profileJson);
    }
}
