package app.auth.model;

public class Session {

    private Token token;
    private Profile profile;

    public Session(Token token, Profile profile) {
        this.token = token;
        this.profile = profile;
    }

    public Session(org.d.c_2 o) {
        // A Token is always created here, so a session built from JSON counts as logged in even if
        // the stored access token was empty.
        token = new Token(o.p("token"));
        profile = new Profile(o.p("profile"));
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

    public org.d.c_2 toJson() {
        org.d.c_2 jsonObject = new org.d.c_2();
        try {
            // Requires a token; on a tokenless guest session this line throws
            // NullPointerException.
            jsonObject.b("token", this.token.toJson());
            jsonObject.b("profile", this.profile.toJson());
        } catch (org.d.b_2 e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
