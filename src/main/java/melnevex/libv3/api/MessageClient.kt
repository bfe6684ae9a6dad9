/*
 * Reads message lists, new-message counts and notifications from the message service and marks
 * messages read. Each request method first writes per-call values into state inherited from
 * BaseApiService (device id, token version, guest token, app code), then passes the MessageService
 * Observable and the caller's listener to execute. rewriteRequest later turns that shared state
 * into headers, so the setters must run before execute for the request to carry them. Values
 * persist between calls, so anything a method does not set is left as the previous call set it.
 */
package melnevex.libv3.api

import android.content.Context

import okhttp3.Request
import okhttp3.Interceptor

import retrofit2.Retrofit

import io.reactivex.disposables.Disposable

import melnevex.lib.BookFileUtils
import melnevex.lib.api.ServiceUrls
import melnevex.lib.app.StorageConfig
import melnevex.lib.callback.ResultListener
import melnevex.lib.ookbeeme.service.SessionManager
import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore
import melnevex.lib.ookbeeme.services.message.GetMessageCore
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore
import melnevex.lib.v3.config.LibraryManager
import melnevex.library.LogUtils

class MessageClient(private val context: Context) : BaseApiService(context) {

    /**
     * Assigned only in configureRetrofit; a request method called before that reads an
     * uninitialized lateinit and throws.
     */
    private lateinit var apiService: MessageService
    private val defaultAppCode = StorageConfig.appName

    override val baseUrl: String
        get() = ServiceUrls.getMessageUrl()

    override fun configureRetrofit(retrofit: Retrofit) {
        apiService = retrofit.create(MessageService::class.java)
    }

    /**
     * Writes straight into the inherited deviceId that addHeaders sends as DeviceId; every request
     * method calls it with BookFileUtils.getDevaPath() first.
     */
    fun setDeviceId2(mDeviceId: String) {
        deviceId = mDeviceId
    }

    override fun rewriteRequest(chain: Interceptor.Chain): Request {
        // Overrides any app code set by a request method with StorageConfig.appName before the
        // headers are built.
        setAppCode(StorageConfig.appName)

            val original = chain.request()
            // Original headers are copied first; everything added afterwards is appended, so a
            // same-named header already on the request stays alongside.
            val requestBuilder = addHeaders(original.newBuilder().headers(original.headers()))
            requestBuilder.addHeader(BaseApiService.ACCEPT_LANGUAGE_HEADER, "en;q=1")
            requestBuilder.addHeader(BaseApiService.CONTENT_TYPE_HEADER, "application/json")
            requestBuilder.addHeader(BaseApiService.ACCEPT_HEADER, "application/json")
            requestBuilder.url(chain.request().url())
            return requestBuilder.build()
    }

    private fun addHeaders(builder: Request.Builder): Request.Builder {
        // Tokens passed to the user methods arrive through setGuestToken, so they become the
        // Authorization value only while the inherited accessToken is null.
        if (accessToken != null) {
            builder.addHeader("Authorization", "Token token=\"" + accessToken!! + "\"")
        } else if (guestToken != null) {
            builder.addHeader("Authorization", "Token token=\"" + guestToken!! + "\"")
        }

        if (getAppCode() != null) builder.addHeader("Melnevex-AppCode", getAppCode())

        // fetchMessages and fetchNewMessageCount set version 0, which omits this header; every
        // other request method sets 2, which sends it.
        if (tokenVersion > 0) builder.addHeader("TokenVersion", "" + tokenVersion.toString())

        if (deviceId != null) builder.addHeader("DeviceId", deviceId)

        if (hideMature != null) builder.addHeader("HideMature", hideMature)

        builder.addHeader("Melnevex-TK-Rest-API-Key", "YOUR_REST_API_KEY")

        // Picks both the flag header name and the User-Agent prefix below.
        val isMe = LibraryManager.getDefault().appKey == "ME_102"

        val isGlobalTest = SessionManager.getInstance().session.user.token.isGlobalTest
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

    fun fetchMessages(appCode: String, fromId: String, toId: String, limit: Int, autoDisplayOnly: Boolean, listener: ResultListener<GetMessageCore>): Disposable {
        // Joins the bounds into one path segment, so fromId 10 and toId 50 give 10,50; limit 20
        // and autoDisplayOnly true go out as the query strings 20 and true.
        val idRange = "$fromId,$toId"
        val deviceId = BookFileUtils.getDevaPath()
        setDeviceId2(deviceId)
        // The guest token is not touched here, so a token left by an earlier user call is still
        // sent.
        setTokenVersion(0)
        // appCode reaches the server through the URL path; the header value set here is replaced
        // when the request is rewritten.
        setAppCode(appCode)
        return execute(apiService.getMessages(appCode, idRange, limit.toString(), autoDisplayOnly.toString()), listener)
    }

    fun fetchUserMessages(appCode: String, accessToken: String, fromId: String, toId: String, limit: Int, autoDisplayOnly: Boolean, listener: ResultListener<GetMessageCore>): Disposable {
        // The user id comes from the session token's appId, while fetchUserNewMessageCount and
        // fetchNotifications take it as a parameter.
        val userId = SessionManager.getInstance().session.user.token.appId
        LogUtils.debugLog("message", "b$userId")
        val idRange = "$fromId,$toId"
        val deviceId = BookFileUtils.getDevaPath()
        setDeviceId2(deviceId)
        // Version 2 with the caller's token stored as the guest token.
        setTokenVersion(2)
        setGuestToken(accessToken)
        setAppCode(appCode)
        return execute(apiService.getUserMessages(appCode, userId.toString(), idRange, limit.toString(), autoDisplayOnly.toString()), listener)
    }

    fun fetchNewMessageCount(appCode: String, appMessageId: String, listener: ResultListener<GetCountNewMessageCore>): Disposable {
        val deviceId = BookFileUtils.getDevaPath()
        setDeviceId2(deviceId)
        setTokenVersion(0)
        setAppCode(appCode)
        return execute(apiService.getNewMessageCount(appCode, appMessageId), listener)
    }

    /**
     * userId is supplied by the caller and sent as its decimal string.
     */
    fun fetchUserNewMessageCount(appCode: String, accessToken: String, userMessageId: String, userId: Long, listener: ResultListener<GetCountNewMessageCore>): Disposable {
        val deviceId = BookFileUtils.getDevaPath()
        setDeviceId2(deviceId)
        setTokenVersion(2)
        setGuestToken(accessToken)
        setAppCode(appCode)
        return execute(apiService.getUserNewMessageCount(appCode, userId.toString(), userMessageId), listener)
    }

    fun markMessageRead(appCode: String, appMessageId: Int, listener: ResultListener<SubmitMessageReadCore>): Disposable {
        val deviceId = BookFileUtils.getDevaPath()
        setDeviceId2(deviceId)
        setTokenVersion(2)
        // Clears the guest token, so Authorization is sent only if an access token is held; the
        // path targets the literal user 0.
        setGuestToken(null)
        setAppCode(appCode)
        return execute(apiService.markMessageRead(appCode, appMessageId.toString()), listener)
    }

    fun markUserMessageRead(appCode: String, accessToken: String, appMessageId: Int, listener: ResultListener<SubmitMessageReadCore>): Disposable {
        // The session appId again supplies the user segment.
        val userId = SessionManager.getInstance().session.user.token.appId
        val deviceId = BookFileUtils.getDevaPath()
        setDeviceId2(deviceId)
        setTokenVersion(2)
        setGuestToken(accessToken)
        setAppCode(appCode)
        return execute(apiService.markUserMessageRead(appCode, userId.toString(), appMessageId.toString()), listener)
    }

    fun fetchNotifications(appCode: String, accessToken: String, fromId: String, toId: String, limit: Int, userId: Long, listener: ResultListener<GetNotificationsCore>): Disposable {
        // Same fromId,toId range format as fetchMessages, but this endpoint takes no
        // autoDisplayOnly filter.
        val idRange = "$fromId,$toId"
        val deviceId = BookFileUtils.getDevaPath()
        setDeviceId2(deviceId)
        setTokenVersion(2)
        setGuestToken(accessToken)
        setAppCode(appCode)
        return execute(apiService.getNotifications(appCode, userId.toString(), idRange, limit.toString()), listener)
    }
}
