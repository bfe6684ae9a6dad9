package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.MachineInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class MachineInfoConverter extends JsonConverter<MachineInfo> {
    @Override
    protected MachineInfo parseCore(c_2 json) throws b_2 {
        MachineInfo pagingInfo = new MachineInfo(json);
        return null;
    }
}
