/*
 * Fetches free magazine issues, books and audio items from the catalog service as
 * ObMeFreeRequestResult streams, passing each Retrofit Observable and the caller's listener to the
 * inherited execute. configureRetrofit binds the FreeContentService proxy that the fetch methods
 * use. rewriteRequest rebuilds each outgoing request from the interceptor chain, adding
 * authorization, app, device and client headers from state held by BaseApiService. Those values
 * are read when the request is sent, not when a fetch method is called.
 */
package melnevex.libv3.api

import android.content.Context

import okhttp3.Request
import okhttp3.Interceptor

import retrofit2.Retrofit

import io.reactivex.disposables.Disposable

import melnevex.lib.api.ServiceUrls
import melnevex.lib.app.StorageConfig
import melnevex.lib.callback.ResultListener
import melnevex.lib.ookbeeme.service.SessionManager
import melnevex.lib.v3.config.LibraryManager
import melnevex.libv3.service.shop.ObMeFreeRequestResult

class FreeContentClient(private val context: Context) : BaseApiService(context) {

    /**
     * Assigned only in configureRetrofit; a fetch method called before that reads an uninitialized
     * lateinit and throws.
     */
    private lateinit var apiService: FreeContentService
    private val defaultAppCode = StorageConfig.appName

    /**
     * A getter, so the catalog URL is looked up on every read rather than stored once.
     */
    override val baseUrl: String
        get() = ServiceUrls.getCatalogUrl()

    override fun configureRetrofit(retrofit: Retrofit) {
        apiService = retrofit.create(FreeContentService::class.java)
    }

    override fun rewriteRequest(chain: Interceptor.Chain): Request {
        // Resets the app code on every rewrite, so the app-code header always carries
        // StorageConfig.appName here.
        setAppCode(StorageConfig.appName)

        val original = chain.request()
        // Starts from a copy of the original headers; addHeader appends, so every header added
        // below sits beside any of the same name already present.
        val requestBuilder = addHeaders(original.newBuilder().headers(original.headers()))
        requestBuilder.addHeader(BaseApiService.ACCEPT_LANGUAGE_HEADER, "en;q=1")
        requestBuilder.addHeader(BaseApiService.CONTENT_TYPE_HEADER, "application/json")
        requestBuilder.addHeader(BaseApiService.ACCEPT_HEADER, "application/json")
        // Keeps the URL Retrofit built, so only the headers differ from the original request.
        requestBuilder.url(chain.request().url())
        return requestBuilder.build()
    }

    private fun addHeaders(builder: Request.Builder): Request.Builder {
        // At most one Authorization header is added: the access token wins, the guest token is
        // used only when no access token is set, and with neither nothing is sent. An access token
        // abc gives Token token="abc".
        if (accessToken != null) {
            builder.addHeader("Authorization", "Token token=\"" + accessToken!! + "\"")
        } else if (guestToken != null) {
            builder.addHeader("Authorization", "Token token=\"" + guestToken!! + "\"")
        }

        if (getAppCode() != null) builder.addHeader("Melnevex-AppCode", getAppCode())

        // Sent only for positive versions, so 0 leaves it out and 2 sends TokenVersion: 2.
        if (tokenVersion > 0) builder.addHeader("TokenVersion", "" + tokenVersion.toString())

        if (deviceId != null) builder.addHeader("DeviceId", deviceId)

        if (hideMature != null) builder.addHeader("HideMature", hideMature)

        builder.addHeader("Melnevex-TK-Rest-API-Key", "YOUR_REST_API_KEY")

        // This single comparison picks both the flag header name and the User-Agent prefix, each
        // followed by the appVersion from LibraryManager.
        val isMe = LibraryManager.getDefault().appKey == "ME_102"

        val isGlobalTest = SessionManager.getInstance().session.user.token.isGlobalTest
        // Adds exactly one flag header, and only when the session token reports the global-test
        // state.
        if (isGlobalTest) {
            if (isMe)
                builder.addHeader("Melnevex-Me-Flags", "d")
            else
                builder.addHeader("Melnevex-Flags", "d")
        }

        // Override User-Agent
        if (isMe)
            builder.addHeader("User-Agent", "ZentoraPlus/" + LibraryManager.getDefault().appVersion)
        else
            builder.addHeader("User-Agent", "Zentora/" + LibraryManager.getDefault().appVersion)

        return builder
    }

    /**
     * @param magazineIssue issue code of the selected magazine issue
     */
    fun fetchMagazineIssue(magazineIssue: String, listener: ResultListener<ObMeFreeRequestResult>): Disposable {
        // Each fetch method puts its code into the last path segment and returns the Disposable
        // produced by execute.
        return execute(apiService.getMagazineIssue(magazineIssue), listener)
    }

    /**
     * @param issueCode issue code of the selected book
     */
    fun fetchBook(issueCode: String, listener: ResultListener<ObMeFreeRequestResult>): Disposable {
        return execute(apiService.getBook(issueCode), listener)
    }

    /**
     * @param issueCode issue code of the selected audio
     */
    fun fetchAudio(issueCode: String, listener: ResultListener<ObMeFreeRequestResult>): Disposable {
        return execute(apiService.getAudio(issueCode), listener)
    }
}
