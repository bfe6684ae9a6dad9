/*
 * Serializes push registration data to JSON. deviceToken is put unconditionally, "register" is
 * added only when a registration id is set, and a JSONException leaves the object partly filled.
 */
package melnevex.lib.ookbeeme.service;

public class PushProfile {
    private String registrationId;
    private String deviceToken;

    public org.json.JSONObject toJson() {
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("deviceToken", deviceToken);
            if(registrationId != null) {
                obj.put("register", registrationId);
            }
        } catch(org.json.JSONException e) {}
        return obj;
    }
}
