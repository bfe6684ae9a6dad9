/*
 * Same envelope as BaseResponse, but it also maps the apiVersion field from JSON. Success still
 * means only that no error object is set.
 */
package melnevex.lib.ookbeeme.service;

/**
 * This class is used when the response is sent back with extra field 'apiVersion'.
 */
@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public abstract class VersionedResponse<T>
{
    protected boolean _success;

    @org.codehaus.jackson.annotate.JsonProperty("apiVersion")
    private String apiVersion;

    @org.codehaus.jackson.annotate.JsonProperty("data")
    private T data;

    private ApiError errorData;

    public boolean isSuccess()
    {
        return errorData == null;
    }

    public String getApiVersion()
    {
        return apiVersion;
    }

    /**
     * Package-private, so only code in this package can replace the deserialised version.
     */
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
