package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDetectClientInfo {
    private String _msisdn;
    private String _mobileoperator;
    /**
     * A JSONException from either key propagates, so no half-filled instance is returned.
     */
    public MobileDetectClientInfo(JSONObject obj) throws JSONException{
        _msisdn = obj.getString("MSISDN");
        _mobileoperator = obj.getString("MobileOperator");
    }

    public String getMSISDN() {
        return _msisdn;
    }

    public String getOperator() {
        return _mobileoperator;
    }
}
