/*
 * Fetches audio catalog widgets and book info, and stamps each request with auth, app and client
 * headers. The fetch methods first write the token, app code, token version and mature filter into
 * inherited fields, then hand a Retrofit Observable to execute. When the request later runs on the
 * io thread, rewriteRequest reads those same fields to build its headers. The fields are shared by
 * every request of this instance, so a request gets whatever values the latest fetch call left.
 */
package melnevex.libv3.api

import android.content.Context
import io.reactivex.disposables.Disposable
import okhttp3.Request
import okhttp3.Interceptor
import retrofit2.Retrofit
import melnevex.lib.api.ServiceUrls
import melnevex.lib.app.StorageConfig
import melnevex.lib.callback.ResultListener
import melnevex.lib.ookbeeme.service.SessionManager
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore
import melnevex.lib.v3.config.LibraryManager as MelnevexConfig
import melnevex.lib.v3.storage.ParentalControlPrefs
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult

class AudioCatalogService(context: Context) : BaseApiService(context) {

    private var appContext: Context? = context
    private val defaultAppCode: String = StorageConfig.appName
    private lateinit var service: AudioCatalogApi

    override val baseUrl: String get() {
        return ServiceUrls.getAudioCatalogUrl()
    }

    override fun configureRetrofit(retrofit: Retrofit) {
        service = retrofit.create(AudioCatalogApi::class.java)
    }

    override fun rewriteRequest(chain: Interceptor.Chain): Request {
        appCode = StorageConfig.appName

        val original = chain.request()
        // newBuilder already copies the original headers; addHeader below appends, so a name the
        // caller already set ends up with two values.
        val builder = original.newBuilder().headers(original.headers())
        addVersionApp(builder)

        return builder.addHeader(acceptLanguageHeader, "en;q=1")
                .addHeader(contentTypeHeader, "application/json")
                .addHeader(acceptHeader, "application/json")
                .url(chain.request().url())
                .build()
    }

    /**
     * After the first call the HideMature header always goes out as "true" or "false"; before any
     * call the field is null and the header is left out.
     */
    fun applyMatureFilter(hideMature: Boolean) {
        this.hideMature = "false"
        if(hideMature){
            this.hideMature = "true"
        }
    }

    private fun addVersionApp(builder: Request.Builder): Request.Builder {
        // The guest token is used only when no access token is set.
        if (accessToken != null) {
            builder.addHeader("Authorization", "Token token=\"$accessToken\"")
        } else if (guestToken != null) {
            builder.addHeader("Authorization", "Token token=\"$guestToken\"")
        }

        if (appCode != null) {
            builder.addHeader("Melnevex-AppCode", appCode)
        }

        if (tokenVersion > 0) {
            builder.addHeader("TokenVersion", "" + tokenVersion)
        }

        if (deviceId != null) {
            builder.addHeader("DeviceId", deviceId)
        }

        if (hideMature != null) {
            builder.addHeader("HideMature", hideMature)
        }

        builder.addHeader("Melnevex-TK-Rest-API-Key", "YOUR_TK_REST_API_KEY")

        // The literal app key picks both the test-flag header name and the User-Agent prefix.
        val isMe   = MelnevexConfig.getInstance().getAppKey() == "ME_102"
        val token  = SessionManager.getInstance().session.user.token
        if(token.isGlobalTest) {
            if (isMe) {
                builder.addHeader("Melnevex-Me-Flags", "d")
            } else {
                builder.addHeader("Melnevex-Flags", "d")
            }
        }

        if(isMe) {
            builder.addHeader("User-Agent", "MelnevexMe/" + MelnevexConfig.getInstance().getAppVersion())
        }else{
            builder.addHeader("User-Agent", "Melnevex/" + MelnevexConfig.getInstance().getAppVersion())
        }

        return builder
    }

    fun fetchAudioWidget(linkUrl: String, listener: ResultListener<ObAudioWidgetCoreRequestResult>): Disposable {
        val token    = SessionManager.getInstance().session.user.token
        val token2   = token.getAccessToken()
        // These are written before execute, so the interceptor sees them when it runs later on the
        // io thread.
        this.guestToken = token2
        this.appCode    = StorageConfig.appName
        this.tokenVersion = 2

        // parental control
        val hideMature = appContext?.let { ParentalControlPrefs.isParentalControlEnabled(it) } ?: false
        this.applyMatureFilter(hideMature)
        var finalUrl = linkUrl
        // Example: "w/5" becomes "w/5?hideMature=true", and "w/5?start=0&length=20" becomes
        // "w/5?start=0&length=20&hideMature=true"; the filter is also sent as a header.
        if(hideMature){
            finalUrl = if(finalUrl.contains("?")){
                "$finalUrl&hideMature=true"
            }else{
                "$finalUrl?hideMature=true"
            }
        }

        return execute(service.getAudioWidget(finalUrl), listener)
    }

    fun fetchAudioWidgetPage(linkUrl: String, start: Int, length: Int, listener: ResultListener<ObAudioWidgetCoreRequestResult>): Disposable {
        // Example: "w/5" with start 0 and length 20 gives "w/5?start=0&length=20".
        val finalUrl = "$linkUrl?start=$start&length=$length"
        return fetchAudioWidget(finalUrl, listener)
    }

    fun fetchAudioBookInfo(linkUrl: String, listener: ResultListener<AudioCatalogBookInfoCore>): Disposable {
        // Sets no token or filter fields itself, so its headers come from whatever an earlier
        // fetchAudioWidget call stored.
        return execute(service.getAudioBookInfo(linkUrl), listener)
    }
}
