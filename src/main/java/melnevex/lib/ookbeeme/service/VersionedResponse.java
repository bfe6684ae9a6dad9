package melnevex.lib.ookbeeme.service;

/**
 * This class is used when the response is sent back with extra field 'apiVersion'.
 */
@org.b.a.a.i_2(ignoreUnknown = true)
public abstract class VersionedResponse<T>
{
    protected boolean _success;

    /**
     * Unlike BaseResponse, apiVersion carries the same annotation as data, naming the field
     * "apiVersion".
     */
    @org.b.a.a.m_2("apiVersion")
    private String apiVersion;

    @org.b.a.a.m_2("data")
    private T data;

    private ApiError errorData;

    /**
     * Success depends only on errorData being null.
     */
    public boolean isSuccess()
    {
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
