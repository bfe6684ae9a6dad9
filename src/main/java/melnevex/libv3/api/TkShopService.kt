/*
 * Wraps TkShopApi so that callers pass a user id, a book or item code and a ResultListener, and
 * get back the Disposable from the inherited execute. Most methods fill the app segment from
 * LibraryManager's appKey at call time. The WithToken variants and requestSkillLaneToken also
 * write appCode, guestToken or hideMature on the instance, and later calls keep those values.
 * rewriteRequest copies a request and adds the API key, the session's Authorization token, an
 * Accept-Language header from the device locale and JSON content headers.
 */
package melnevex.libv3.api

import android.content.Context
import io.reactivex.disposables.Disposable
import okhttp3.Interceptor
import okhttp3.Request
import melnevex.lib.api.ServiceUrls
import melnevex.lib.app.StorageConfig
import melnevex.lib.callback.ResultListener
import melnevex.lib.v3.config.LibraryManager
import melnevex.lib.v3.skilllane.SkillLaneRequestTokenCore
import melnevex.libv3.request.AppCodeRequest
import retrofit2.Retrofit
import services.tk.book.BookHeaderInfoRequest
import services.tk.book.BookInfoRequest
import services.tk.book.BorrowedBookListRequest
import services.tk.book.ClaimableItemRequest
import services.tk.book.ItemClaimRequest
import services.tk.book.ItemListRequest
import services.tk.book.ReserveListRequest
import app.auth.SessionManager
import java.util.Locale

class TkShopService(context: Context) : BaseApiService(context) {
    private val defaultAppCode: String

    /**
     * Only configureRetrofit sets this field, so calling any request method before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: TkShopApi

    private var context = context

    init {
        // The value is captured once at construction from StorageConfig.appName, so later changes
        // there are not reflected.
        this.defaultAppCode = StorageConfig.appName
    }

    override fun configureRetrofit(retrofit: Retrofit) {
        api = retrofit.create(TkShopApi::class.java)
    }

    override val baseUrl: String
        get() = ServiceUrls.getUserUrl()

    override fun rewriteRequest(chain: Interceptor.Chain): Request {
        // generate request
        appCode = StorageConfig.appName
        val originalRequest = chain.request()
        // Copies the incoming request so that headers can be appended without altering the chain's
        // original object.
        var requestBuilder = originalRequest.newBuilder().url(originalRequest.url())
        requestBuilder = addRequestHeaders(requestBuilder)
        // The language is read per request, so a device set to Thai yields "th;q=1".
        requestBuilder = requestBuilder
            .addHeader(acceptLanguageHeader, "${Locale.getDefault().language};q=1")
            .addHeader(contentTypeHeader, "application/json")
            .addHeader(acceptHeader, "application/json")
            .tag(chain.request().tag())

        return requestBuilder.build()
    }

    /**
     * Stores the flag as the string "true" or "false" in the inherited hideMature field, where it
     * stays until the next call.
     */
    fun setFlagHeader(isFlagded: Boolean) {
        this.hideMature = "false"
        if (isFlagded) {
            this.hideMature = "true"
        }
    }

    private fun addRequestHeaders(requestBuilder: Request.Builder): Request.Builder {
        requestBuilder.apply {
            // The API key header is sent only when LibraryManager returns a non-null secret, and
            // getSecret is called a second time to get the value.
            if (LibraryManager.getDefault().getSecret() != null) {
                addHeader("Melnevex-TK-Rest-API-Key", LibraryManager.getDefault().getSecret())
            }

            // The token is read from SessionManager when the request is sent, so a token
            // replaced there is used by the next request. A null token sends no Authorization
            // header.
            if (SessionManager.getInstance().session.token != null) {
                val accessToken = SessionManager.getInstance().getSession().token.accessToken
                addHeader("Authorization", "Token token=\"$accessToken\"")
            }
        }

        return requestBuilder
    }

    /**
     * The app segment is LibraryManager's appKey, so bookCode B1 for user 42 posts to
     * user/42/app/<appKey>/bookCode/B1/borrow.
     */
    fun borrowBook(
        userId: String, bookCode: String, listener: ResultListener<BookInfoRequest>
    ): Disposable? {
        val appKey = LibraryManager.getDefault().appKey
        return execute(api.borrowBook(userId, appKey, bookCode), listener)
    }

    fun borrowBookWithToken(
        userId: String, bookCode: String, listener: ResultListener<BookInfoRequest>
    ): Disposable? {
        // Expects the SessionManager session to hold a token at this point. appCode and
        // guestToken set here stay on the instance for later calls.
        this.appCode = LibraryManager.getDefault().tkCode
        this.guestToken = SessionManager.getInstance().getSession().token.accessToken
        val appKey = LibraryManager.getDefault().appKey
        return execute(api.borrowBookWithToken(userId, appKey, bookCode), listener)
    }

    fun reserveBook(
        userId: String, bookCode: String, listener: ResultListener<ItemClaimRequest>
    ): Disposable? {
        val appKey = LibraryManager.getDefault().appKey
        return execute(api.reserveBook(userId, appKey, bookCode), listener)
    }

    /**
     * Works like borrowBookWithToken: tkCode replaces appCode and the session's access token
     * becomes guestToken before the reserve call, and both values stay on the instance.
     */
    fun reserveBookWithToken(
        userId: String, bookCode: String, listener: ResultListener<ItemClaimRequest>
    ): Disposable? {
        this.appCode = LibraryManager.getDefault().tkCode
        this.guestToken = SessionManager.getInstance().getSession().token.accessToken
        val appKey = LibraryManager.getDefault().appKey
        return execute(api.reserveBookWithToken(userId, appKey, bookCode), listener)
    }

    fun cancelReservation(
        userId: String, bookCode: String, listener: ResultListener<ItemClaimRequest>
    ): Disposable? {
        val appKey = LibraryManager.getDefault().appKey
        return execute(api.cancelReservation(userId, appKey, bookCode), listener)
    }

    fun claimItem(
        userId: String, itemCode: String, listener: ResultListener<BookHeaderInfoRequest>
    ): Disposable? {
        val appKey = LibraryManager.getDefault().appKey
        return execute(api.claimItem(userId, appKey, itemCode), listener)
    }

    fun readNow(
        userId: String, bookCode: String, listener: ResultListener<ClaimableItemRequest>
    ): Disposable? {
        val appKey = LibraryManager.getDefault().appKey
        return execute(api.readNow(userId, appKey, bookCode), listener)
    }

    fun getCurrentReservation(
        userId: String, listener: ResultListener<ReserveListRequest>
    ): Disposable? {
        return execute(api.getCurrentReservation(userId), listener)
    }

    /**
     * start and length are passed through unchanged as path segments, next to the appKey read at
     * call time.
     */
    fun getBorrowHistory(
        userId: String,
        start: String,
        length: String,
        listener: ResultListener<BorrowedBookListRequest>
    ): Disposable? {
        val appKey = LibraryManager.getDefault().appKey
        return execute(api.getBorrowHistory(userId, appKey, start, length), listener)
    }

    fun getReservationsNeedingClaim(
        userId: String, listener: ResultListener<ItemListRequest>
    ): Disposable? {
        return execute(api.getReservationsNeedingClaim(userId), listener)
    }

    /**
     * Sets hideMature to "false" on this instance, then sends tkCode, not appKey, in the request
     * body.
     */
    fun requestSkillLaneToken(listener: ResultListener<SkillLaneRequestTokenCore>): Disposable? {
        setFlagHeader(false)
        val body = AppCodeRequest()
        body.setAppCode(LibraryManager.getDefault().tkCode)
        return execute(api.requestSkillLaneToken(body), listener)
    }
}
