/*
 * Pairs an access token with a profile; a null token marks the guest session that SessionManager
 * starts with. The JSON constructor reads the "token" and "profile" sub-objects, and both must be
 * present. toJson writes them back and needs a non-null token and profile.
 */
package app.auth.model;

public class Session {

    private Token token;
    private Profile profile;

    public Session(Token token, Profile profile) {
        this.token = token;
        this.profile = profile;
    }

    public Session(org.json.JSONObject o) {
        token = new Token(o.optJSONObject("token"));
        profile = new Profile(o.optJSONObject("profile"));
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public Profile getProfile() {
        return profile;
    }

    public org.json.JSONObject toJson() {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("token", this.token.toJson());
            jsonObject.put("profile", this.profile.toJson());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
