/*
 * Receives either the typed result or an ApiError for one request.
 */
package melnevex.lib.ookbeeme.service;

public interface ApiCallback<T>
{
    public void onSuccess(T result);

    public void onError(ApiError error);
}
