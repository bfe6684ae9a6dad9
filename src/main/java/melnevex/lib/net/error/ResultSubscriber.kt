package melnevex.lib.net.error

import c.b.d.d_2
import java.io.IOException
import k.h_2
import k.m_2
import melnevex.lib.callback.ResultListener
import melnevex.lib.response.ApiError

/**
 * Sends each value and error to one listener, and reports only the first error handled.
 */
class ResultSubscriber<T> internal constructor(private val listener: ResultListener<T>) : d_2<T> {
    private var done: Boolean = false

    @Throws(Exception::class)
    override fun a(t: T) {
        try {

            if (t is m_2<*>) {

                if (t.a().j() == null) {
                    listener.onSuccess(t)
                } else {
                    val resp = t.a().j()!!

                    val code = resp.c()

                    // Only 304 goes to onNotModified; any other status, and any value without that
                    // inner object, goes to onSuccess.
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
            // If the listener itself throws, the exception is reported through onError as if the
            // request had failed.
            this.onError(e)

        }

    }

    fun onError(e: Throwable) {
        if (!done) {
            if (e is h_2) {
                val code = e.a()
                try {
                    var errorString = e.b().f()?.e()
                    // With no error body, the exception message goes to ApiError instead and is
                    // parsed like a body.
                    if (errorString == null) {
                        errorString = e.message ?: ""
                    }
                    val apiError = ApiError(errorString, code)
                    when (code) {
                        410 -> {
                            // 410 is not reported to the listener
                        }
                        401 -> {
                            listener.onFailure(apiError.errorMessage)
                        }
                        else -> {
                            listener.onApiError(apiError)
                        }
                    }
                } catch (e2: IOException) {
                } catch (e2: NullPointerException){
                }
            } else {
                // Errors without an HTTP status are reported with code 0.
                listener.onApiError(ApiError(e?.message ?: "Unknown error", 0))
            }
            // Set even when the listener was skipped (410) or a catch swallowed the error, so
            // later errors are never reported.
            done = true
        }
    }
}
