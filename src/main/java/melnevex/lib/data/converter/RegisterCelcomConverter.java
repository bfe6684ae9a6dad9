package melnevex.lib.data.converter;

import melnevex.lib.data.RegisterCelcomInfo;
import melnevex.lib.api.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCelcomConverter extends JsonConverter<RegisterCelcomInfo> {

    @Override
    protected RegisterCelcomInfo parseCore(JSONObject json) throws JSONException {
        if (json.equals(null)) {
            json = json.put("ResultCode", 111);
        }

        RegisterCelcomInfo celcomInfo = null;
        // A "RegisterNewUserResult" part is preferred; without it the whole object is used. A JSONException
        // while reading it is printed and null is returned.
        if (json.has("RegisterNewUserResult")) {
            try {
                JSONObject jObj = json.getJSONObject("RegisterNewUserResult");
                celcomInfo = new RegisterCelcomInfo(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            celcomInfo = new RegisterCelcomInfo(json);
        }

        return celcomInfo;
    }
}
