/*
 * Success flag and user-facing message of an API call, filled either by Jackson through the
 * annotated fields or from an org.json object.
 */
package melnevex.lib.ookbeeme.service;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class ApiStatus
{
    @org.codehaus.jackson.annotate.JsonProperty("isSuccess")
    private boolean success;

    @org.codehaus.jackson.annotate.JsonProperty("userMessage")
    private String userMessage;

    public ApiStatus()
    {
    }

    /**
     * Absent keys give an empty message and false.
     */
    public ApiStatus(org.json.JSONObject json)
    {
        this.userMessage = json.optString("userMessage");
        this.success = json.optBoolean("isSuccess");
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public boolean getSuccess()
    {
        return this.success;
    }
}
