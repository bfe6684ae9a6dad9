/*
 * RxCallbackConsumer decides which of these methods each outcome reaches.
 */
package com.evravan.oauth.network.callback

import com.evravan.oauth.network.model.ApiError

interface AuthCallback<T> {

    fun onError(error: ApiError)

    fun onSuccess(data: T)

    fun onMessage(message: String)

    fun onNotModified(data: T)

}
