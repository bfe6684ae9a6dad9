/*
 * Extends RoboSpice's SpiceManager so requests report through ApiCallback instead of
 * RequestListener. Both execute and executeCached adapt the listener callbacks and map each
 * SpiceException to an ApiError via toApiError. execute drops cancellations silently, while
 * executeCached passes them on to onError with code -2.
 */
package melnevex.lib.ookbeeme.service;

public class ApiRequestService extends com.octo.android.robospice.SpiceManager
{
    public ApiRequestService(Class<? extends com.octo.android.robospice.SpiceService> clazz)
    {
        super(clazz);
    }

    @Override
    public void cancelAllRequests()
    {
    }

    public <T> void execute(com.octo.android.robospice.request.SpiceRequest<T> request, final ApiCallback<T> callback)
    {
        execute(request, new com.octo.android.robospice.request.listener.RequestListener<T>()
        {
            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException)
            {
                ApiError error = toApiError(spiceException);

                // A cancelled request ends here with neither callback method called, so the caller
                // receives no reply at all.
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

    public <T> void executeCached(com.octo.android.robospice.request.SpiceRequest<T> request, Object key, long cacheExpiryDuration, final ApiCallback<T> callback)
    {
        // The key and expiry go to SpiceManager's cache-aware execute, so a cached result younger
        // than cacheExpiryDuration can be returned instead of a new call.
        execute(request, key, cacheExpiryDuration, new com.octo.android.robospice.request.listener.RequestListener<T>()
        {
            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException)
            {
                // Unlike execute, a cancellation reaches the callback here as an error with code
                // -2.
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
     * An HttpClientErrorException cause has its response body parsed as JSON. If that text is not
     * JSON, serverError is null, the ApiError constructor throws, and the catch falls through to
     * code 991. A RequestCancelledException cause maps to -2 and HttpServerErrorException to 503.
     */
    private ApiError toApiError(com.octo.android.robospice.persistence.exception.SpiceException spiceException)
    {
        try
        {
            if (spiceException.getCause() instanceof org.springframework.web.client.HttpClientErrorException)
            {
                org.springframework.web.client.HttpClientErrorException exception = (org.springframework.web.client.HttpClientErrorException) spiceException.getCause();
                String reason = exception.getResponseBodyAsString();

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
            else if (spiceException.getCause() instanceof com.octo.android.robospice.exception.RequestCancelledException)
            {
                return ApiError.cancelled();
            }
            else if (spiceException.getCause() instanceof org.springframework.web.client.HttpServerErrorException)
            {
                return ApiError.serviceUnavailable();
            }
        }
        catch (Exception e)
        {
        }

        // Causes of any other type, and any exception thrown while mapping, end here and keep the
        // exception's own message.
        return new ApiError(spiceException.getMessage(), 991);
    }
}
