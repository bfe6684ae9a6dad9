/*
 * Callbacks for a request's outcome: value, not-modified value, message, or ApiError.
 */
package melnevex.lib.callback

import melnevex.lib.response.ApiError

interface ResultListener<in T> {
    fun onSuccess(tData : T)

    fun onFailure(errorMessage: String)

    fun onApiError(apiError : ApiError)

    fun onNotModified(tData: T)
}
