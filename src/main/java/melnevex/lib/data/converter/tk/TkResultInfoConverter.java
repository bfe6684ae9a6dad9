package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.TKResultInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class TkResultInfoConverter extends JsonConverter<TKResultInfo> {
    @Override
    protected TKResultInfo parseCore(c_2 json) throws b_2 {
        // The whole object goes to the constructor; no "d" step here.
        return new TKResultInfo(json);
    }
}
