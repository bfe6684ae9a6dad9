package melnevex.lib.ookbeeme.service;

@org.b.a.a.i_2(ignoreUnknown = true)
public class ApiStatus
{
    @org.b.a.a.m_2("isSuccess")
    private boolean success;

    @org.b.a.a.m_2("userMessage")
    private String userMessage;

    public ApiStatus()
    {
    }

    /**
     * Reads the same two keys that the annotated fields name: userMessage and isSuccess.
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
