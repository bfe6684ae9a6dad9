/*
 * Turns each emitted value into a listener callback and HTTP errors into listener calls. accept
 * reports a Retrofit Response whose network response has code 304 through onNotModified, and every
 * other value through onSuccess. Any exception a listener call throws there is passed to onError.
 * onError picks onFailure, onApiError or no call by HTTP status, and the done flag lets it report
 * at most once per instance.
 */
package melnevex.lib.net.error

import io.reactivex.functions.Consumer
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response
import melnevex.lib.callback.ResultListener
import melnevex.lib.response.ApiError

class ResultSubscriber<T> internal constructor(private val listener: ResultListener<T>) : Consumer<T> {
    private var done: Boolean = false

    @Throws(Exception::class)
    override fun accept(t: T) {
        try {

            if (t is Response<*>) {

                // networkResponse() is null when OkHttp served the response from its cache alone,
                // so cached data counts as success.
                if (t.raw().networkResponse() == null) {
                    listener.onSuccess(t)
                } else {
                    val resp = t.raw().networkResponse()!!

                    val code = resp.code()

                    // This is the network response's own code, which can be 304 while the response
                    // handed back holds the cached data.
                    if (code == 304) {
                        listener.onNotModified(t)
                    } else {
                        listener.onSuccess(t)
                    }

                }

            } else {
                listener.onSuccess(t)
            }


        } catch (e: Exception) {
            this.onError(e)

        }

    }

    fun onError(e: Throwable) {
        if (!done) {
            if (e is HttpException) {
                val code = e.code()
                try {
                    // string() consumes the error body, so it can be read only once; a null
                    // response() throws here and ends in the NullPointerException branch.
                    var errorString = e.response()!!.errorBody()?.string()
                    if (errorString == null) {
                        errorString = e.message ?: ""
                    }
                    val apiError = ApiError(errorString, code)
                    when (code) {
                        410 -> {
                            // 410 is not reported to the listener
                        }
                        // Example: a 401 with body {"error":{"message":"Expired"}} calls
                        // onFailure("Expired") instead of onApiError.
                        401 -> {
                            listener.onFailure(apiError.errorMessage)
                        }
                        else -> {
                            listener.onApiError(apiError)
                        }
                    }
                } catch (e2: IOException) {
                    listener.onApiError(ApiError(e.message ?: "", code))
                } catch (e2: NullPointerException){
                    listener.onApiError(ApiError(e.message ?: "", code))
                }
            } else {
                // Errors that are not HTTP errors report status 0, including a listener exception
                // caught in accept.
                listener.onApiError(ApiError(e?.message ?: "Unknown error", 0))
            }
            // Set even when the listener was skipped (410), so
            // later errors are never reported.
            done = true
        }
    }
}
