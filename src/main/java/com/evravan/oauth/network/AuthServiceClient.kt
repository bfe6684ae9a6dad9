/*
 * Sends the OAuth token request to OAuthConfig.OAuthHost over the HTTP stack that BaseApiClient
 * builds. The base constructor calls createService to bind the Retrofit interface. Every outgoing
 * request passes through intercept, and requestToken hands its Observable to the base subscribe.
 */
package com.evravan.oauth.network

import android.content.Context
import com.evravan.oauth.OAuthConfig
import com.evravan.oauth.network.callback.AuthCallback
import com.evravan.oauth.network.model.TokenRequest
import com.evravan.oauth.network.model.TkAuthResponseInfo
import io.reactivex.disposables.Disposable
import okhttp3.Interceptor
import okhttp3.Request
import retrofit2.Retrofit

//Client implementation
class AuthServiceClient(private val context: Context): BaseApiClient(context) {

    /**
     * Assigned by createService while the base constructor runs; it has no initializer, so the
     * subclass's own initialization cannot overwrite it afterwards.
     */
    private lateinit var service: TkAuthServiceAPIRetro

    override val baseUrl : String
        get() {
        return OAuthConfig.OAuthHost
        }

    override fun createService(retrofit: Retrofit) {
        service = retrofit.create(TkAuthServiceAPIRetro::class.java)
    }

    /**
     * Keeps the original URL and headers and sets Content-Type, replacing any value the request
     * already had.
     */
    override fun intercept(chain: Interceptor.Chain): Request {
        val original = chain.request()

        val newBuilder = original.newBuilder()
            .headers(original.headers())

        val newRequest = addVersionApp(newBuilder)
            .header(BaseApiClient.contentTypeHeader, "application/x-www-form-urlencoded")
            .url(chain.request().url())
            .build()
        return newRequest
    }


    private fun addVersionApp(builder: Request.Builder): Request.Builder {
        return builder
    }


    /**
     * The token result or error reaches listener on the Android main thread.
     */
    fun requestToken(body: TokenRequest, listener: AuthCallback<TkAuthResponseInfo>): Disposable = this.subscribe(this.service.requestToken(body),listener)

}
