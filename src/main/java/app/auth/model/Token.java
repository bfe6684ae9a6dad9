package app.auth.model;

/**
 * Login token. Its JSON keys match the annotations, the JSON constructor and toJson.
 */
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

    public String getNumericId() {
        return numericId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public Token() {
    }

    /**
     * Missing keys default to "", except the numeric id, which defaults to "-1". SessionManager
     * parses that id as an int, giving -1.
     */
    public Token(org.d.c_2 jsonObject) {
        this.accountId = jsonObject.a("melnevexId", "");
        this.numericId = jsonObject.a("melnevexNumericId", "-1");
        this.accessToken = jsonObject.a("accessToken", "");
        this.refreshToken = jsonObject.a("refreshToken", "");
        this.accessTokenExpiresDate = jsonObject.a("accessTokenExpiresDate", "");
        this.tkAccessToken = jsonObject.a("tkAccessToken", "");
    }

    /**
     * Writes the same keys the JSON constructor reads, so the output can be read back. Put errors
     * are printed and the partial object is returned.
     */
    public org.d.c_2 toJson() {
        org.d.c_2 jsonObject = new org.d.c_2();
        try {
            jsonObject.b("melnevexId", this.accountId);
            jsonObject.b("melnevexNumericId", this.numericId);
            jsonObject.b("accessToken", this.accessToken);
            jsonObject.b("refreshToken", this.refreshToken);
            jsonObject.b("accessTokenExpiresDate", this.accessTokenExpiresDate);
            jsonObject.b("tkAccessToken", this.tkAccessToken);
        } catch (org.d.b_2 e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
