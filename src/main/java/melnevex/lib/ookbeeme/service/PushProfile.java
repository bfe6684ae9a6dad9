package melnevex.lib.ookbeeme.service;

public class PushProfile {
    private String registrationId;
    private String deviceToken;

    /**
     * deviceToken is always put. "register" is added only when a registration id is set.
     */
    public org.d.c_2 toJson() {
        org.d.c_2 obj = new org.d.c_2();
        try {
            obj.b("deviceToken", deviceToken);
            if(registrationId != null) {
                obj.b("register", registrationId);
            }
        } catch(org.d.b_2 e) {}
        return obj;
    }
}
