/*
 * Generic response envelope whose data Jackson maps from "data". Success means only that no error
 * object is set.
 */
package melnevex.lib.ookbeeme.service;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseResponse<T>
{
    protected boolean _success;
    private String apiVersion;

    @org.codehaus.jackson.annotate.JsonProperty("data")
    private T data;

    private ApiError errorData;

    public boolean isSuccess()
    {
        // The _success field is not consulted; only the presence of errorData decides the result.
        return errorData == null;
    }

    public String getApiVersion()
    {
        return apiVersion;
    }

    void setApiVersion(String apiVersion)
    {
        this.apiVersion = apiVersion;
    }

    public T getData()
    {
        return data;
    }

    public void setData(T data)
    {
        this.data = data;
    }

    public ApiError getError()
    {
        return errorData;
    }
}
