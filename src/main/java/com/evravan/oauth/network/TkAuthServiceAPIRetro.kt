/*
 * Retrofit interface that POSTs a TokenRequest body to access_token and emits the parsed
 * TkAuthResponseInfo.
 */
package com.evravan.oauth.network

import com.evravan.oauth.network.model.TokenRequest
import com.evravan.oauth.network.model.TkAuthResponseInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

internal interface TkAuthServiceAPIRetro {
    @POST("access_token")
    fun requestToken(@Body body: TokenRequest): Observable<TkAuthResponseInfo>
}
