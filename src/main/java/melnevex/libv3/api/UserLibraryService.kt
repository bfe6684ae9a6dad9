/*
 * Wraps UserLibraryApi to prepare one-price Google Play purchases and fetch magazine page
 * previews, returning the Disposable from the inherited execute. Both request methods first store
 * a guest token and token version 2 on the instance. rewriteRequest then copies each request, and
 * addRequestHeaders turns those fields into headers along with appCode, device id, hideMature, the
 * test flag and the app version. Because the fields persist, a token set by one call is also sent
 * by later calls until it is replaced.
 */
package melnevex.libv3.api

import android.content.Context
import io.reactivex.disposables.Disposable
import okhttp3.Interceptor
import okhttp3.Request
import melnevex.lib.api.ServiceUrls
import melnevex.lib.app.StorageConfig
import melnevex.lib.callback.ResultListener
import melnevex.lib.ookbeeme.service.SessionManager
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore
import melnevex.lib.v3.config.LibraryManager
import melnevex.libv3.request.AssetBundleRequest
import melnevex.libv3.request.AssetRequest
import melnevex.libv3.request.PreparePurchaseOnePriceGooglePlayRequestBody
import melnevex.libv3.service.shop.PreviewRequestResult
import retrofit2.Retrofit

class UserLibraryService(context: Context) : BaseApiService(context) {
    private val defaultAppCode = StorageConfig.appName
    private lateinit var api: UserLibraryApi
    private var context = context

    override val baseUrl: String
        get() = ServiceUrls.getUserLibraryUrl()

    override fun configureRetrofit(retrofit: Retrofit) {
        api = retrofit.create(UserLibraryApi::class.java)
    }

    override fun rewriteRequest(chain: Interceptor.Chain): Request {
        // generate request
        appCode = StorageConfig.appName
        val originalRequest = chain.request()
        var requestBuilder: Request.Builder =
            originalRequest.newBuilder().url(originalRequest.url())
        requestBuilder = addRequestHeaders(requestBuilder)
        // Accept-Language is fixed to English here, whatever the device locale.
        requestBuilder = requestBuilder
            .addHeader(BaseApiService.acceptLanguageHeader, "en;q=1")
            .addHeader(BaseApiService.contentTypeHeader, "application/json")
            .addHeader(BaseApiService.acceptHeader, "application/json")
            .tag(chain.request().tag())

        return requestBuilder.build()
    }

    private fun addRequestHeaders(requestBuilder: Request.Builder): Request.Builder {
        var requestBuilder = requestBuilder
        // A set accessToken takes precedence; guestToken is sent only when accessToken is null,
        // and if both are null no Authorization header is added.
        if (accessToken != null) {
            requestBuilder.addHeader("Authorization", "Token token=\"$accessToken\"")
        } else if (guestToken != null) {
            requestBuilder.addHeader("Authorization", "Token token=\"$guestToken\"")
        }

        if (appCode != null) {
            requestBuilder.addHeader("Melnevex-AppCode", appCode)
        }

        // A version of 0 or below adds no header; after purchaseOnePrice or previewMagazinePages
        // the version is 2 and is sent as "2".
        if (tokenVersion > 0) {
            requestBuilder.addHeader("TokenVersion", "" + tokenVersion)
        }

        if (deviceId != null) {
            requestBuilder.addHeader("DeviceId", deviceId)
        }

        if (hideMature != null) {
            requestBuilder.addHeader("HideMature", hideMature)
        }

        // Add API KEY here
        requestBuilder.addHeader("Melnevex-TK-Rest-API-Key", "YOUR_TK_REST_API_KEY")

        // Check if this is Me app so it will have correct config
        val isMe = LibraryManager.getDefault().appKey == "ME_102"

        // Add test header for test users only.
        val globalTest = SessionManager.getInstance().session.user.token.isGlobalTest
        // The flag header name depends on isMe, so each request carries at most one of the two
        // flag headers.
        if (globalTest) {
            if (isMe) {
                requestBuilder.addHeader("Melnevex-Me-Flags", "d")
            } else {
                requestBuilder.addHeader("Melnevex-Flags", "d")
            }
        }

        // The User-Agent prefix also follows isMe, giving "MelnevexMe/" or "Melnevex/" followed by
        // appVersion.
        if (isMe) {
            requestBuilder.addHeader(
                "User-Agent", "MelnevexMe/" + LibraryManager.getDefault().appVersion
            );
        } else {
            requestBuilder.addHeader(
                "User-Agent", "Melnevex/" + LibraryManager.getDefault().appVersion
            );
        }

        return requestBuilder
    }

    fun purchaseOnePrice(
        userId: Int,
        googlePlayProductId: String,
        issueCode: String,
        listener: ResultListener<ValueBooleanCore>
    ): Disposable? {
        appCode = StorageConfig.appName

        // Get current use token to get token.accessToken as the guest token.
        val session = SessionManager.getInstance().session
        // The session user's token becomes guestToken, which addRequestHeaders sends as
        // Authorization only when accessToken is null.
        val token = session.user.token
        this.guestToken = token.accessToken
        this.tokenVersion = 2

        // This local shadows the inherited appCode; both hold StorageConfig.appName here, and the
        // local fills the path segment.
        val appCode = StorageConfig.appName
        // The numeric id becomes a path segment, so 1234 becomes "1234".
        val userIdString = userId.toString()

        val payload = PreparePurchaseOnePriceGooglePlayRequestBody()
        payload.setProductId(googlePlayProductId)
        payload.setBookCode(issueCode)
        return execute(api.preparePurchase(appCode, userIdString, payload), listener)
    }

    fun previewMagazinePages(
        pageId: Int,
        magazineIssueCode: String,
        token: String,
        listener: ResultListener<PreviewRequestResult>
    ): Disposable? {
        // The caller's token replaces any stored guestToken, so this instance's later calls use it
        // too.
        this.guestToken = token
        this.tokenVersion = 2
        // Asks for a single page: pageId 7 becomes file id "7", which is fetched as a 240 by 320
        // JPG page preview.
        val fileIds = arrayOf(pageId.toString())
        val assetRequestObj = AssetRequest()
        assetRequestObj.setFileIdType("PAGEPREVIEW")
        assetRequestObj.setType("JPG")
        assetRequestObj.setRequestId("")
        assetRequestObj.setWidth(240)
        assetRequestObj.setHeight(320)
        assetRequestObj.setFileIds(fileIds)
        assetRequestObj.setOptionalParams(null)

        val requestObj = AssetBundleRequest()
        requestObj.assetRequests = mutableListOf(assetRequestObj)
        requestObj.setMagazineIssueCode(magazineIssueCode)
        requestObj.setOptionalParams(null)

        return execute(
            api.getAssetFiles(requestObj),
            listener
        )
    }
}
