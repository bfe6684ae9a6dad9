package melnevex.lib.data;

import org.d.b_2;
import org.d.c_2;

public class MobileDetectClientInfo {
    private String _msisdn;
    private String _mobileoperator;
    /**
     * A b_2 from either key propagates, so no half-filled instance is returned.
     */
    public MobileDetectClientInfo(c_2 obj) throws b_2{
        _msisdn = obj.h("MSISDN");
        _mobileoperator = obj.h("MobileOperator");
    }

    public String getMSISDN() {
        return _msisdn;
    }

    public String getOperator() {
        return _mobileoperator;
    }
}
