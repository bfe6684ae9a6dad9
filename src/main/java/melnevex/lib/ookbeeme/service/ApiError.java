/*
 * Error value carrying a message, a numeric code and an optional reason, built either from a
 * server JSON body or from fixed values.
 */
package melnevex.lib.ookbeeme.service;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class ApiError
{
    private String message;

    private int code;

    private String reason;

    /**
     * Shared instances for client-side failures; -1 is also the fallback code for a parsed error
     * that has none.
     */
    private static ApiError CONNECTION_ERROR = new ApiError("Connection error has occured", -1);
    private static ApiError CANCELLED = new ApiError("connection has cancelled", -2);
    private static ApiError SERVICE_UNAVAILABLE = new ApiError("Service unavailable.", 503);

    public static ApiError cancelled()
    {
        return CANCELLED;
    }

    public static ApiError serviceUnavailable()
    {
        return SERVICE_UNAVAILABLE;
    }

    /**
     * Tests the code only, so any error built with -2 counts as cancelled, not just the shared
     * instance.
     */
    public boolean isCancelled()
    {
        return code == -2;
    }

    /**
     * Expects an "error" object in the body; missing fields fall back to "error connection", -1
     * and an empty reason.
     */
    public ApiError(org.json.JSONObject json)
    {
        org.json.JSONObject error = json.optJSONObject("error");

        this.message = error.optString("message", "error connection");
        this.code = error.optInt("code", -1);
        this.reason = error.optString("reason", "");
    }

    /**
     * The reason stays null for errors built this way.
     */
    public ApiError(String message, int code)
    {
        this.message = message;
        this.code = code;
    }

    public String getMessage()
    {
        return message;
    }

    public int getCode()
    {
        return code;
    }
}
