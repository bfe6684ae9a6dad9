/*
 * Turns the values and errors of an Rx stream into AuthCallback calls. accept sorts a value into
 * onSuccess or onNotModified and passes any exception it meets to handleError. handleError builds
 * an ApiError from the HTTP error body and picks the callback by status code. Any other throwable
 * becomes an ApiError with status 0.
 */
package com.evravan.oauth.network

import com.evravan.oauth.network.callback.AuthCallback
import com.evravan.oauth.network.model.ApiError
import io.reactivex.functions.Consumer
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.HttpURLConnection

internal class RxCallbackConsumer<T>(private val callback: AuthCallback<T>) : Consumer<T> {

    /**
     * Set once any error has been handled; later handleError calls report nothing.
     */
    private var finished = false

    fun handleError(e: Throwable) {
        if (!finished) {
            if (e is HttpException) {
                val statusCode = e.code()

                try {
                    // A missing response or unreadable body is reported by the catches below with
                    // the exception message.
                    val errorBody = e.response()!!.errorBody()
                    val raw = if (errorBody != null) {
                        errorBody.string()
                    } else {
                        e.message ?: ""
                    }
                    val apiError = ApiError(raw, statusCode)
                    // Example: a 401 with body {"error":{"message":"Bad code"}} calls
                    // onMessage("Bad code"), a 410 reports nothing, and a 500 calls onError.
                    when (statusCode) {
                        HttpURLConnection.HTTP_GONE -> {
                            // ignored
                        }
                        HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            callback.onMessage(apiError.message)
                        }
                        else -> {
                            callback.onError(apiError)
                        }
                    }
                } catch (io: IOException) {
                    callback.onError(ApiError(e.message ?: "", statusCode))
                } catch (npe: NullPointerException) {
                    callback.onError(ApiError(e.message ?: "", statusCode))
                }

            } else {
                callback.onError(ApiError( e.message ?: "Unknown error", 0))
            }
        }

        finished = true
    }

    /**
     * Only a Retrofit Response is checked for caching; a plain body such as TkAuthResponseInfo
     * goes straight to onSuccess.
     */
    override fun accept(data: T) {
        try {
            if (data is Response<*>) {
                val response = data as Response<*>
                // A null networkResponse means the response came only from the cache, so it counts
                // as success.
                if (response.raw().networkResponse() == null) {
                    callback.onSuccess(data)
                } else {
                    val networkResponse = response.raw().networkResponse()
                    if (networkResponse == null) {
                        throw NullPointerException()
                    } else if (networkResponse.code() == 304) {
                        callback.onNotModified(data)
                    } else {
                        callback.onSuccess(data)
                    }
                }

            } else {
                callback.onSuccess(data)
            }
        } catch (ex: Exception) {
            // An exception thrown by a callback method also lands here and, unless it is an
            // HttpException, becomes onError with status 0.
            this.handleError(ex)
        }

    }
}
