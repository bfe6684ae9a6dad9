package melnevex.lib.data.converter;

import melnevex.lib.data.CelcomInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class BaseResultCelcomConverter extends JsonConverter<CelcomInfo> {
    @Override
    protected CelcomInfo parseCore(c_2 json) throws b_2 {
        if (json.equals(null)) {
            json = json.b("ResultCode", 111);
        }

        CelcomInfo celcomInfo = null;
        // With "ConfirmTACResult" present that part is used, otherwise the whole object. A b_2
        // there is printed and null returned.
        if (json.i("ConfirmTACResult")) {
            try {
                c_2 jObj = json.f("ConfirmTACResult");
                celcomInfo = new CelcomInfo(jObj);
            } catch (b_2 e) {
                e.printStackTrace();
            }
        } else {
            celcomInfo = new CelcomInfo(json);
        }

        return celcomInfo;
    }
    
}
