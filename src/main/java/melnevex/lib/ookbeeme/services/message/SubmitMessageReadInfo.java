/*
 * Carries the result of marking a message read, filled either by Gson through the annotated names
 * or by hand from an org.json object.
 */
package melnevex.lib.ookbeeme.services.message;

import com.google.gson.annotations.SerializedName;

public class SubmitMessageReadInfo {
    @SerializedName("isSuccess")
    private boolean isSuccess;
    @SerializedName("userMessage")
    private String userMessage;

    public SubmitMessageReadInfo() {
    }

    /**
     * optBoolean and optString return false and an empty string for missing keys, so a partial
     * "data" object still builds an instance.
     */
    public SubmitMessageReadInfo(org.json.JSONObject i_jsonObject) {
        isSuccess = i_jsonObject.optBoolean("isSuccess");
        userMessage = i_jsonObject.optString("userMessage");
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }
}
