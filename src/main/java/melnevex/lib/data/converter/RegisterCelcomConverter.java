package melnevex.lib.data.converter;

import melnevex.lib.data.RegisterCelcomInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class RegisterCelcomConverter extends JsonConverter<RegisterCelcomInfo> {

    @Override
    protected RegisterCelcomInfo parseCore(c_2 json) throws b_2 {
        if (json.equals(null)) {
            json = json.b("ResultCode", 111);
        }

        RegisterCelcomInfo celcomInfo = null;
        // A "RegisterNewUserResult" part is preferred; without it the whole object is used. A b_2
        // while reading it is printed and null is returned.
        if (json.i("RegisterNewUserResult")) {
            try {
                c_2 jObj = json.f("RegisterNewUserResult");
                celcomInfo = new RegisterCelcomInfo(jObj);
            } catch (b_2 e) {
                e.printStackTrace();
            }
        } else {
            celcomInfo = new RegisterCelcomInfo(json);
        }

        return celcomInfo;
    }
}
