/*
 * Holds a user's account data as mapped from JSON by Jackson, and converts it with toJsonObject
 * into an org.json object for other code to store or pass on. Permission level is exposed both as
 * its number and, through getPermissionLevelName, as a label.
 */
package melnevex.lib.ookbeeme.service.user;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

/**
 * The initializers hold guest values: userId -1, firstName "Guest", melnevexId "guest". Jackson
 * overwrites only the fields present in the JSON, so absent fields keep these values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {
    @JsonProperty("userId")
    private int userId = -1;
    private String userImage = "";
    @JsonProperty("firstName")
    private String firstName = "Guest";
    @JsonProperty("lastName")
    private String lastName = "";
    @JsonProperty("melnevexId")
    private String melnevexId = "guest";
    @JsonProperty("canStoreLibraryItems")
    private boolean canStoreLibraryItems = false;
    @JsonProperty("activePlanName")
    private String activePlanName;

    @JsonProperty("dateOfBirth")
    private String dateOfBirth = "";

    @JsonProperty("permissionLevel")
    private int permissionLevel = 0;

    @JsonProperty("bookPermissionLevel")
    private int bookPermissionLevel = 0;

    @JsonProperty("isGracePeriodPermissionLevel")
    private boolean isGracePeriodPermissionLevel = false;

    @JsonProperty("maximumNumberOfDevicesAllowed")
    private int maximumNumberOfDevicesAllowed = 0;

    @JsonProperty("offlineAccessLifetimeInSeconds")
    private int offlineAccessLifetimeInSeconds = 0;

    @JsonProperty("melnevexNumericId")
    private int melnevexNumericId = 0;

    @JsonProperty("referralCode")
    private String referralCode = "";

    @JsonProperty("serverTimeUtc")
    private String serverTimeUtc = "";

    public UserInfo() {

    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("firstName", firstName);
            jsonObject.put("lastName", lastName);
            jsonObject.put("melnevexId", melnevexId);
            // Output keys differ from the input names for two fields: canStoreLibraryItems becomes
            // "canStoreLibrary" and userImage becomes "user_image", so readers of this object must
            // use those keys.
            jsonObject.put("canStoreLibrary", canStoreLibraryItems);
            // activePlanName has no initializer, and org.json's put with a null value removes the
            // key instead of storing null.
            jsonObject.put("activePlanName", activePlanName);
            jsonObject.put("user_image", userImage);
            jsonObject.put("dateOfBirth", dateOfBirth);
            jsonObject.put("permissionLevel", permissionLevel);


            jsonObject.put("bookPermissionLevel", bookPermissionLevel);
            jsonObject.put("isGracePeriodPermissionLevel", isGracePeriodPermissionLevel);
            jsonObject.put("maximumNumberOfDevicesAllowed", maximumNumberOfDevicesAllowed);
            jsonObject.put("offlineAccessLifetimeInSeconds", offlineAccessLifetimeInSeconds);
            jsonObject.put("melnevexNumericId", melnevexNumericId);
            jsonObject.put("referralCode", referralCode);
            jsonObject.put("serverTimeUtc", serverTimeUtc);

        } catch (Exception e) {
            return jsonObject;
        }
        return jsonObject;
    }


    public int getPermissionLevel() {
        return permissionLevel;
    }

    /**
     * Maps 0 to "Free", 1 to "Value", 2 to "Basic", 3 to "Premium" and anything else to "Unknown";
     * a guest keeps the default 0 and so reads "Free".
     */
    public String getPermissionLevelName() {

        int permission = getPermissionLevel();

        if (permission == 0) return "Free";
        else if (permission == 1) return "Value";
        else if (permission == 2) return "Basic";
        else if (permission == 3) return "Premium";
        else return "Unknown";
    }
}
