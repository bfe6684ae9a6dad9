/*
 * Holds one user's session state: name, token and the authentication flag derived from it, push
 * profile, profile data, and offline-access fields. setToken keeps the authentication flag in step
 * with the token and hands the access token to the shared API client. Tokens should therefore
 * change through setToken, not by editing the object getToken returns. toJson takes a snapshot of
 * the session and writes the optional parts only when they are set.
 */
package melnevex.lib.ookbeeme.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.api.ServiceManager;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.lib.ookbeeme.service.user.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.user.UserInfo;
import melnevex.lib.ookbeeme.service.validity.ValidityPeriod;

// Session of user

public class UserSession {

    private boolean loggedIn;
    private boolean verified;

    private String userName;
    private Map<String, Object> extras = new HashMap<String, Object>();
    private List<Object> pendingItems = new ArrayList<Object>();
    private List<Object> cachedItems = new ArrayList<Object>();

    private AuthorInfo token;
    private boolean authenticated;

    private boolean external;
    private boolean enabled;

    private PushProfile pushProfile;
    private ValidityPeriod store;

    private UserInfo profile;
    private ProfileDetailInfo profileDetail;
    private int offlineAccessLifetimeInSeconds;
    private String serverTimeUtc;

    private String isoDatePattern;
    private org.codehaus.jackson.map.util.ISO8601DateFormat jsonMapper;
    /**
     * Day, month and two-digit year followed by 24-hour time. SimpleDateFormat is not thread-safe,
     * so this shared instance must not be used from several threads at once.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public UserSession(String userName) {
        this(userName, false);
    }

    /**
     * The token starts as a fresh AuthorInfo rather than null, so getPreferenceName and toJson can
     * use it before setToken runs. authenticated starts false whatever that token holds.
     */
    public UserSession(String userName, boolean external) {
        this.store = new ValidityPeriod();
        this.enabled = true;

        // UTC timestamp pattern with milliseconds and a literal Z suffix.
        this.isoDatePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        this.jsonMapper = new org.codehaus.jackson.map.util.ISO8601DateFormat();
        this.userName = userName;
        this.external = external;
        this.token = new AuthorInfo();
        this.authenticated = false;
    }

    public UserInfo getProfile() {
        return profile;
    }

    public ProfileDetailInfo getProfileDetail() {
        return profileDetail;
    }

    public void setProfile(UserInfo profile) {
        this.profile = profile;
    }

    public void setProfileDetail(ProfileDetailInfo profileDetail){
        this.profileDetail = profileDetail;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Authentication follows the token's extra flag, not just its presence. A non-null token also
     * pushes its access token to the shared API client. A null token only clears the local flag
     * and leaves the client as it was.
     */
    public void setToken(AuthorInfo token) {
        this.token = token;
        if(this.token == null) {
            this.authenticated = false;
        } else {
            this.authenticated = token.hasExtraFlag();
            // The client gets the access token even when the extra flag is false, so it can hold a
            // token while this session reports itself unauthenticated.
            ServiceManager.getInstance()
                    .getApiClient().setToken(token.getAccessToken());
        }
    }

    public AuthorInfo getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The name of this user's own preference file: the user id the token holds, as text (the
     * auto-download preferences are opened with that id too). The guest's token holds -1.
     */
    public String getPreferenceName() {
        // Throws NullPointerException after setToken(null), because token is dereferenced here.
        return String.valueOf(token.getUserId());
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public org.json.JSONObject toJson() {
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            obj.put("user", userName);
            // Authentication is stored under the short key "is", not under the field name.
            obj.put("is", authenticated);
            obj.put("external", external);
            // token.toJson() runs without a null check, so a session whose token was set to null
            // fails here with a NullPointerException, which the JSONException catch does not
            // handle.
            obj.put("token", token.toJson());

            if(pushProfile != null) {
                obj.put("pushProfile", pushProfile.toJson());
            }

            if(profile != null) {
                obj.put("profile", profile.toJsonObject());
            }

            if(profileDetail != null) {
                obj.put("profile_detail", profileDetail.toJson());
            }

            obj.put("offlineAccessLifetimeInSeconds", offlineAccessLifetimeInSeconds);
            obj.put("serverTimeUtc", serverTimeUtc);
        } catch(org.json.JSONException e) {}
        return obj;
    }
}
