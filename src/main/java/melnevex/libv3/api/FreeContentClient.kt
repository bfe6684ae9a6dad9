package melnevex.libv3.api

import android.content.Context

import h.aa
import h.u

import k.n_2

import c.b.b.b_2

import melnevex.lib.api.ServiceUrls
import melnevex.lib.app.StorageConfig
import melnevex.lib.callback.ResultListener
import melnevex.lib.ookbeeme.service.SessionManager
import melnevex.lib.v3.config.LibraryManager
import melnevex.libv3.service.shop.ObMeFreeRequestResult

/**
 * Catalog client; each fetch method wraps one FreeContentService call in execute and returns its
 * result to the caller.
 */
class FreeContentClient(private val context: Context) : BaseApiService(context) {

    private lateinit var apiService: FreeContentService
    private val appCode = StorageConfig.APP_NAME

    override val baseUrl: String
        get() = ServiceUrls.getCatalogUrl()

    /**
     * apiService is lateinit, so calling any fetch method before this has run throws an
     * uninitialized-property exception.
     */
    override fun configureRetrofit(retrofit: n_2) {
        apiService = retrofit.a(FreeContentService::class.java)
    }

    override fun rewriteRequest(chain: u.a_2): aa {
        // Resets the app code on every rewrite, so the app-code header always carries
        // StorageConfig.APP_NAME here.
        setAppCode(StorageConfig.APP_NAME)

        val original = chain.a()
        val requestBuilder = addHeaders(original.e().a(original.c()))
        requestBuilder.b(BaseApiService.ACCEPT_LANGUAGE_HEADER, "en;q=1")
        requestBuilder.b(BaseApiService.CONTENT_TYPE_HEADER, "application/json")
        requestBuilder.b(BaseApiService.ACCEPT_HEADER, "application/json")
        requestBuilder.a(chain.a().a())
        return requestBuilder.a()
    }

    private fun addHeaders(builder: aa.a_2): aa.a_2 {
        // accessToken takes precedence over guestToken, and with neither set no Authorization
        // header is added. For example, token abc becomes Token token="abc".
        if (accessToken != null) {
            builder.b("Authorization", "Token token=\"" + accessToken!! + "\"")
        } else if (guestToken != null) {
            builder.b("Authorization", "Token token=\"" + guestToken!! + "\"")
        }

        if (getAppCode() != null) builder.b("Melnevex-AppCode", getAppCode())

        // Only positive versions are sent, so a version of 0 leaves this header out.
        if (tokenVersion > 0) builder.b("TokenVersion", "" + tokenVersion.toString())

        if (deviceId != null) builder.b("DeviceId", deviceId)

        if (hideMature != null) builder.b("HideMature", hideMature)

        builder.b("Melnevex-TK-Rest-API-Key", "YOUR_REST_API_KEY")

        // isMe selects both the flags header name and the User-Agent prefix below.
        val isMe = LibraryManager.getDefault().appKey == "ME_102"

        val isGlobalTest = SessionManager.getInstance().session.user.authorizeInfo.isGlobalTest
        if (isGlobalTest) {
            if (isMe)
                builder.b("Melnevex-Me-Flags", "d")
            else
                builder.b("Melnevex-Flags", "d")
        }

        // Override User-Agent
        if (isMe)
            // Value is prefix, slash, app version, e.g. version 3.1 gives "ZentoraPlus/3.1".
            builder.b("User-Agent", "ZentoraPlus/" + LibraryManager.getDefault().appVersion)
        else
            builder.b("User-Agent", "Zentora/" + LibraryManager.getDefault().appVersion)

        return builder
    }

    /**
     * @param magazineIssue issue code of the selected magazine issue
     */
    fun fetchMagazineIssue(magazineIssue: String, listener: ResultListener<ObMeFreeRequestResult>): b_2 {
        return execute(apiService.getMagazineIssue(magazineIssue), listener)
    }

    /**
     * @param issueCode issue code of the selected book
     */
    fun fetchBook(issueCode: String, listener: ResultListener<ObMeFreeRequestResult>): b_2 {
        return execute(apiService.getBook(issueCode), listener)
    }

    /**
     * @param issueCode issue code of the selected audio
     */
    fun fetchAudio(issueCode: String, listener: ResultListener<ObMeFreeRequestResult>): b_2 {
        return execute(apiService.getAudio(issueCode), listener)
    }
}
