package melnevex.lib.data.converter;

import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class StringJsonConverter extends JsonConverter<String> {
    @Override
    protected String parseCore(c_2 json) throws b_2 {
        // Without "d", the whole object's text form is returned instead.
        if (json.i("d")) {
            return json.h("d");
        }
        return json.toString();
    }
}
