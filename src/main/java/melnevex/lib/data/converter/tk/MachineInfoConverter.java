/*
 * Constructs a MachineInfo from the whole response object, then returns null, so callers receive
 * null and not the built instance.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.MachineInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineInfoConverter extends JsonConverter<MachineInfo> {
    @Override
    protected MachineInfo parseCore(JSONObject json) throws JSONException {
        MachineInfo pagingInfo = new MachineInfo(json);
        return null;
    }
}
