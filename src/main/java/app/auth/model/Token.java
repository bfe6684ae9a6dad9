/*
 * Credentials returned at login, mapped by Gson through the SerializedName keys or built from an
 * org.json object. toJson writes them back under the same keys, so the JSON constructor can read
 * them again. SessionManager uses the numeric id as a status id and the access token for the
 * Authorization header and the token file.
 */
package app.auth.model;

public class Token {

    @com.google.gson.annotations.SerializedName("melnevexId")
    private String accountId;

    @com.google.gson.annotations.SerializedName("melnevexNumericId")
    private String numericId;

    @com.google.gson.annotations.SerializedName("accessToken")
    private String accessToken;

    @com.google.gson.annotations.SerializedName("refreshToken")
    private String refreshToken;

    @com.google.gson.annotations.SerializedName("accessTokenExpiresDate")
    private String accessTokenExpiresDate;

    @com.google.gson.annotations.SerializedName("tkAccessToken")
    private String tkAccessToken;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setNumericId(String numericId) {
        this.numericId = numericId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAccessTokenExpiresDate(String accessTokenExpiresDate) {
        this.accessTokenExpiresDate = accessTokenExpiresDate;
    }

    public void setTkAccessToken(String tkAccessToken) {
        this.tkAccessToken = tkAccessToken;
    }

    /**
     * Kept as a string, but SessionManager parses it to an int, so it must hold an int in text
     * form, such as "-1".
     */
    public String getNumericId() {
        return numericId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Leaves all six fields null until the setters run; toJson then leaves out the null keys.
     */
    public Token() {
    }

    /**
     * The object must be non-null. A missing numeric id becomes "-1", which still parses in
     * SessionManager.save. Other missing keys become empty strings, so the token is still non-null
     * and sends an Authorization header with an empty access token.
     */
    public Token(org.json.JSONObject jsonObject) {
        this.accountId = jsonObject.optString("melnevexId", "");
        this.numericId = jsonObject.optString("melnevexNumericId", "-1");
        this.accessToken = jsonObject.optString("accessToken", "");
        this.refreshToken = jsonObject.optString("refreshToken", "");
        this.accessTokenExpiresDate = jsonObject.optString("accessTokenExpiresDate", "");
        this.tkAccessToken = jsonObject.optString("tkAccessToken", "");
    }

    public org.json.JSONObject toJson() {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("melnevexId", this.accountId);
            jsonObject.put("melnevexNumericId", this.numericId);
            jsonObject.put("accessToken", this.accessToken);
            jsonObject.put("refreshToken", this.refreshToken);
            jsonObject.put("accessTokenExpiresDate", this.accessTokenExpiresDate);
            jsonObject.put("tkAccessToken", this.tkAccessToken);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
