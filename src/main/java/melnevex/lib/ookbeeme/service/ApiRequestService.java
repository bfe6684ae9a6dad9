package melnevex.lib.ookbeeme.service;

/**
 * Runs requests and reports to ApiCallback, with failures converted to ApiError.
 */
public class ApiRequestService extends com.octo.android.robospice.a_2
{
    public ApiRequestService(Class<? extends com.octo.android.robospice.b_2> clazz)
    {
        super(clazz);
    }

    @Override
    public void f()
    {
    }

    public <T> void execute(com.octo.android.robospice.f.g_2<T> request, final ApiCallback<T> callback)
    {
        a(request, new com.octo.android.robospice.f.a.c_2<T>()
        {
            @Override
            public void onRequestFailure(com.octo.android.robospice.d.a.e_2 spiceException)
            {
                ApiError error = toApiError(spiceException);

                // Cancellation is swallowed here, so the callback hears nothing. executeCached
                // passes cancellations to onError instead.
                if (error.isCancelled())
                {
                    return;
                }

                callback.onError(error);
            }

            @Override
            public void onRequestSuccess(T t)
            {
                callback.onSuccess(t);
            }
        });
    }

    public <T> void executeCached(com.octo.android.robospice.f.g_2<T> request, Object key, long cacheExpiryDuration, final ApiCallback<T> callback)
    {
        a(request, key, cacheExpiryDuration, new com.octo.android.robospice.f.a.c_2<T>()
        {
            @Override
            public void onRequestFailure(com.octo.android.robospice.d.a.e_2 spiceException)
            {
                callback.onError(toApiError(spiceException));
            }

            @Override
            public void onRequestSuccess(T t)
            {
                callback.onSuccess(t);
            }
        });
    }

    /**
     * A b_2 cause has its a() text parsed as JSON. If that text is not JSON, serverError is null,
     * the ApiError constructor throws, and the catch falls through to code 991. A c_2 cause maps
     * to -2 and d_2 to 503.
     */
    private ApiError toApiError(com.octo.android.robospice.d.a.e_2 spiceException)
    {
        try
        {
            if (spiceException.getCause() instanceof org.g.e.a.b_2)
            {
                org.g.e.a.b_2 exception = (org.g.e.a.b_2) spiceException.getCause();
                String reason = exception.a();

                org.json.JSONObject serverError;

                try
                {
                    serverError = new org.json.JSONObject(reason);
                }
                catch (org.json.JSONException jsonException)
                {
                    jsonException.printStackTrace();
                    serverError = null;
                }

                return new ApiError(serverError);
            }
            else if (spiceException.getCause() instanceof com.octo.android.robospice.b.c_2)
            {
                return ApiError.cancelled();
            }
            else if (spiceException.getCause() instanceof org.g.e.a.d_2)
            {
                return ApiError.serviceUnavailable();
            }
        }
        catch (Exception e)
        {
        }

        // Code 991 marks any failure not mapped above, carrying the exception's message.
        return new ApiError(spiceException.getMessage(), 991);
    }
}
