/*
 * Implements the account service on top of BaseApiService. Each public method builds its request
 * body or path arguments, fills the app code from LibraryManager's app key, calls the matching
 * TkAccountApi endpoint and hands the Observable to subscribeWithListener. The overridden header
 * hook adds an API-key header and a session token to every request, plus language and JSON content
 * headers. Both the key and the token are read afresh from LibraryManager and SessionManager each
 * time.
 */
package melnevex.lib.net

import android.content.Context

import io.reactivex.disposables.Disposable

import okhttp3.Interceptor
import okhttp3.Request

import retrofit2.Retrofit

import app.auth.model.ReturnItemResponse
import app.auth.model.AuthorizeTokenRequest
import app.auth.model.AuthorizeTokenResponse
import app.auth.model.AuthorizedDevicesResponse
import app.auth.model.ProfileRequest
import app.auth.model.RefreshTokenRequest
import app.auth.model.RefreshTokenResponse
import app.auth.model.ResultRequest
import app.auth.model.SignOutResponse
import app.auth.model.StatusRequest

import melnevex.lib.api.ServiceUrls
import melnevex.lib.app.StorageConfig
import melnevex.lib.callback.ResultListener
import melnevex.lib.v3.config.LibraryManager

import app.auth.SessionManager

class TkAccountService(context: Context) : BaseApiService(context) {
    /**
     * Assigned by setupRetrofit while the base constructor runs; because it is lateinit with no
     * initializer, it keeps that value once this class's own initializers run.
     */
    private lateinit var service: TkAccountApi
    private val defaultServiceName: String = StorageConfig.appName
    private val appContext: Context = context

    /**
     * Computed on each read with no backing field, so it already works when the base constructor
     * calls createRetrofit.
     */
    override val serviceUrl: String
        get() = ServiceUrls.getUserUrl()

    override fun setupRetrofit(retrofit: Retrofit) {
        service = retrofit.create(TkAccountApi::class.java)
    }

    /**
     * Copies the call's own headers and appends the rest; addHeader never replaces, so a header
     * the endpoint already set would be sent twice.
     */
    override fun proceedWithHeaders(chain: Interceptor.Chain): Request {
        setAccessToken(StorageConfig.appName)
        val request = chain.request()
        val builder = request.newBuilder().headers(request.headers())
        return addAuthHeaders(builder)
                .addHeader(BaseApiService.getAcceptLanguageHeader(), "en;q=1")
                .addHeader(BaseApiService.getContentTypeHeader(), "application/json")
                .addHeader(BaseApiService.getAcceptHeader(), "application/json")
                .url(chain.request().url())
                .build()
    }

    /**
     * Both values are read at request time, so signing in later affects the next request; for
     * access token abc the header value is Token token="abc".
     */
    private fun addAuthHeaders(builder: Request.Builder): Request.Builder {
        if (LibraryManager.getDefault().getSecret() != null) {
            builder.addHeader("Melnevex-TK-Rest-API-Key", LibraryManager.getDefault().getSecret())
        }
        if (SessionManager.getInstance().session.token != null) {
            builder.addHeader("Authorization", "Token token=\"" + SessionManager.getInstance().session.token.accessToken + "\"")
        }
        return builder
    }

    /**
     * Sends the given tokens and member id with the fixed platform Android; the app version is
     * prefixed, so version 3.2 goes out as deva/3.2.
     */
    fun requestToken(authorizationToken: String?, authorizationRefreshToken: String?, memberId: Long, listener: ResultListener<AuthorizeTokenResponse>): Disposable {
        val request = AuthorizeTokenRequest()
        request.authorizationToken = authorizationToken
        request.authorizationRefreshToken = authorizationRefreshToken
        request.deviceId = ""
        request.appVersion = "deva/" + StorageConfig.appVersion
        request.platform = "Android"
        request.deviceName = ""
        request.appCode = LibraryManager.getDefault().getAppKey()
        request.memberId = memberId
        val obs = service.authorizeToken(request)
        return subscribeWithListener(obs, listener)
    }

    /**
     * Takes the refresh token from the current session, so a session token must exist before this
     * is called.
     */
    fun refreshToken(listener: ResultListener<RefreshTokenResponse>): Disposable {
        val item = RefreshTokenRequest()
        item.appVersion = "deva/" + StorageConfig.appVersion
        item.platform = "Android"
        item.appCode = LibraryManager.getDefault().getAppKey()
        item.refreshToken = SessionManager.getInstance().session.token.refreshToken

        val obs = service.refreshToken(item)
        return subscribeWithListener(obs, listener)
    }


    fun signOut(listener: ResultListener<SignOutResponse>): Disposable {
        val obs = service.signOut()
        return subscribeWithListener(obs, listener)
    }

    fun getUserProfile(userId: String, listener: ResultListener<ProfileRequest>): Disposable {
        val obs = service.getUserProfile(userId)
        return subscribeWithListener(obs, listener)
    }

    /**
     * Only the user and item come from the caller; the app code segment is always the library's
     * app key.
     */
    fun extendBorrow(userId: String, itemCode: String, listener: ResultListener<ResultRequest>): Disposable {
        val obs = service.extendBorrow(userId, LibraryManager.getDefault().getAppKey(), itemCode)
        return subscribeWithListener(obs, listener)
    }

    fun returnItem(userId: String, itemCode: String, listener: ResultListener<ReturnItemResponse>): Disposable {
        val obs = service.returnItem(userId, LibraryManager.getDefault().getAppKey(), itemCode)
        return subscribeWithListener(obs, listener)
    }

    /**
     * The request it sends matches returnItem, and its headers still come from proceedWithHeaders.
     */
    fun returnItemWithToken(userId: String, itemCode: String, listener: ResultListener<ReturnItemResponse>): Disposable {
        setAccessToken(LibraryManager.getDefault().getTkCode())
        setBaseUrl(SessionManager.getInstance().session.token.accessToken)
        val obs = service.returnItemWithToken(userId, LibraryManager.getDefault().getAppKey(), itemCode)
        return subscribeWithListener(obs, listener)
    }

    fun getAuthorizedDevices(userId: String, listener: ResultListener<AuthorizedDevicesResponse>): Disposable {
        val obs = service.getAuthorizedDevices(userId, LibraryManager.getDefault().getAppKey())
        return subscribeWithListener(obs, listener)
    }

    fun removeAuthorizedDevice(userId: String, deviceId: String, listener: ResultListener<StatusRequest>): Disposable {
        val obs = service.removeAuthorizedDevice(userId, LibraryManager.getDefault().getAppKey(), deviceId)
        return subscribeWithListener(obs, listener)
    }
}
