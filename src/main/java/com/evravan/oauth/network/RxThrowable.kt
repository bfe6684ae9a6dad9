/*
 * Adapts an AuthCallback to the error slot of an Rx subscribe by passing each Throwable to
 * RxCallbackConsumer.handleError.
 */
package com.evravan.oauth.network

import com.evravan.oauth.network.callback.AuthCallback
import io.reactivex.functions.Consumer

/**
 * Error consumer of BaseApiClient.subscribe: reports each error to the callback the way
 * RxCallbackConsumer does.
 */
internal class RxThrowable<T>(callback: AuthCallback<T>) : Consumer<Throwable> {
    private val consumer = RxCallbackConsumer(callback)

    override fun accept(e: Throwable) {
        consumer.handleError(e)
    }
}
