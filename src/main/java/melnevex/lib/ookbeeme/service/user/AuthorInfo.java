/*
 * Holds a user's token state as read by Jackson from an auth response, plus expiry fields derived
 * locally. refreshExpiryTime sets expireTimeMillis and expireText and clears the expired flag.
 * clear resets those derived fields, and toJson writes tokens, ids and derived fields under its
 * own key names.
 */
package melnevex.lib.ookbeeme.service.user;

import android.text.format.DateFormat;
import android.util.Log;

import melnevex.lib.v3.config.LibraryManager;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorInfo {


    @JsonProperty("accessTokenExpiresDate")
    private String accessTokenExpiresDate;
    @JsonProperty("accessTokenLifetimeInSeconds")
    private int accessTokenLifetimeInSeconds = 0;
    @JsonProperty("accessToken")
    private String accessToken = "";
    @JsonProperty("refreshToken")
    private String refreshToken = "";
    /**
     * Starts at -1, so a response without userId reads as -1 until setUserId.
     */
    @JsonProperty("userId")
    private int userId = -1;

    @JsonProperty("melnevexNumericId")
    private int melnevexNumericId;

    @JsonProperty("permissionLevel")
    private int permissionLevel;

    @JsonProperty("flags")
    private String flags;

    /**
     * Becomes false only when refreshExpiryTime formats its text without throwing; clear sets it
     * back to true.
     */
    private boolean expired = true;


    private String expireText;

    private long expireTimeMillis = 0;


    private long displayTime = 0;

    private String userName;
    private int pin;
    private boolean globalTest;

    public String getUserName(){
        return userName;
    }

    public void setUserName(String name){
        userName = name;
    }

    public void refreshExpiryTime() {
        // The upper-cased app key picks the rule. If it contains AIS, expiry is now plus the
        // lifetime, e.g. 3600 seconds adds 3,600,000 ms. Otherwise the ISO-8601
        // accessTokenExpiresDate is parsed and its epoch millis are added to now.
        if (LibraryManager.getDefault().getAppKey().toUpperCase().contains("AIS")) {
            expireTimeMillis = System.currentTimeMillis();
            // The product is int arithmetic, so a lifetime above 2,147,483 seconds wraps before it
            // is added.
            expireTimeMillis += accessTokenLifetimeInSeconds*1000;
            try {
                // Formatted from displayTime. If formatting throws, expireText becomes Nan and
                // expired keeps its old value.
                expireText = DateFormat.format("dd/MM/yy hh:mm:ss", displayTime).toString();
                expired = false;
                Log.d("timetoken", expireText);
            } catch (Exception ex) {
                expireText = "Nan";
            }
        } else {
            expireTimeMillis = System.currentTimeMillis();
            // A malformed date throws out of this method after expireTimeMillis was set to now,
            // leaving expired and expireText unchanged.
            long timeMilis = org.joda.time.format.ISODateTimeFormat.dateTimeParser().parseDateTime(this.accessTokenExpiresDate).getMillis();
            expireTimeMillis += timeMilis;
            try {
                expireText = DateFormat.format("dd/MM/yy hh:mm:ss", displayTime).toString();
                expired = false;
                Log.d("timetoken", expireText);
            } catch (Exception ex) {
                expireText = "Nan";
            }
        }
    }

    public int getPermissionLevel(){
        return permissionLevel;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Key spellings such as "isGlobleTest" and "melnevex_number_id" must stay exact for readers of
     * this output. A JSONException thrown midway keeps the keys already written and drops the rest.
     */
    public JSONObject toJson() {
        JSONObject jRoot = new JSONObject();
        try {
            jRoot.put("refresh", refreshToken);
            jRoot.put("id", userId);
            jRoot.put("pin", pin);
            jRoot.put("life_time_access", accessTokenLifetimeInSeconds);
            jRoot.put("permissionLevel", permissionLevel);
            // JSONObject.put with null removes the key, so after clear txtdate_expire is absent,
            // and flags is absent when null.
            jRoot.put("txtdate_expire", expireText);
            jRoot.put("expire_time_millisec", expireTimeMillis);
            jRoot.put("access", accessToken);
            jRoot.put("flags", flags);
            jRoot.put("melnevex_number_id", melnevexNumericId);
            jRoot.put("isGlobleTest", globalTest);
        } catch (JSONException e) {

        }
        return jRoot;
    }

    /**
     * True when flags contains x anywhere, e.g. "ax"; null or x-free flags give false.
     */
    public boolean hasExtraFlag() {
        if (flags == null) {
            return false;
        }
        if (flags.contains("x")) {
            return true;
        }
        return false;
    }

    /**
     * Drops the expiry state kept locally, so it reads as expired until refreshExpiryTime derives
     * it again. The tokens and ids from the response are kept.
     */
    public void clear() {
        expired = true;
        expireText = null;
        expireTimeMillis = 0;
        displayTime = 0;
    }

    public void setGlobalTest(boolean test){
        globalTest = test;
    }

    public boolean isGlobalTest(){
        return globalTest;
    }

    /**
     * Returns one fixed constant whatever was parsed; UserRequestFactory uses it as a path segment
     * in submit-purchase URLs.
     */
    public int getAppId() {
        return 7576881;
    }

}
