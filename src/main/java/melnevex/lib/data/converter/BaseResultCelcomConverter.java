package melnevex.lib.data.converter;

import melnevex.lib.data.CelcomInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResultCelcomConverter extends JsonConverter<CelcomInfo> {
    @Override
    protected CelcomInfo parseCore(JSONObject json) throws JSONException {
        if (json.equals(null)) {
            json = json.put("ResultCode", 111);
        }

        CelcomInfo celcomInfo = null;
        // With "ConfirmTACResult" present that part is used, otherwise the whole object. A JSONException
        // there is printed and null returned.
        if (json.has("ConfirmTACResult")) {
            try {
                JSONObject jObj = json.getJSONObject("ConfirmTACResult");
                celcomInfo = new CelcomInfo(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            celcomInfo = new CelcomInfo(json);
        }

        return celcomInfo;
    }
    
}
