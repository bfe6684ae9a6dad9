/*
 * Requests the categories widget for the code from getTkCode and stamps the request with auth, app
 * and client headers. Unlike AudioCatalogService, it builds the Authorization header from the
 * library config's user token, read on each request, not from an inherited field. fetchSkillLanes
 * reads the code at call time and hands the Observable to execute. The headers are added later,
 * when the request runs on the io thread.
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
import melnevex.lib.v3.config.LibraryManager as MelnevexConfig
import melnevex.libv3.service.skilllane.model.SkillLaneExploreCore

class SkillLaneService(context: Context) : BaseApiService(context) {

    private var appContext: Context? = context
    private val defaultAppCode: String = StorageConfig.appName
    private lateinit var service: SkillLaneApi

    override val baseUrl: String get() {
        return ServiceUrls.getCorporateUrl()
    }

    override fun configureRetrofit(retrofit: Retrofit) {
        service = retrofit.create(SkillLaneApi::class.java)
    }

    override fun rewriteRequest(chain: Interceptor.Chain): Request {
        appCode = StorageConfig.appName

        val original = chain.request()
        // The original headers are kept, and addHeader below appends to them rather than
        // replacing.
        val builder = original.newBuilder().headers(original.headers())
        addVersionApp(builder)

        return builder.addHeader(acceptLanguageHeader, "en;q=1")
                .addHeader(contentTypeHeader, "application/json")
                .addHeader(acceptHeader, "application/json")
                .url(chain.request().url())
                .build()
    }

    private fun addVersionApp(builder: Request.Builder): Request.Builder {
        val token    = MelnevexConfig.getInstance().getUserToken()
        builder.addHeader("Authorization", "Token token=\"$token\"")

        // rewriteRequest sets appCode just before this, so the header is present whenever
        // StorageConfig.appName is non-null.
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

        // The literal app key picks the test-flag header name and the User-Agent prefix; the flag
        // header goes out only for a global-test session token.
        val isMe   = MelnevexConfig.getInstance().getAppKey() == "ME_102"
        val token2   = SessionManager.getInstance().session.user.token
        if(token2.isGlobalTest) {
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

    fun fetchSkillLanes(listener: ResultListener<SkillLaneExploreCore>): Disposable {
        // The code is read on each call, so a changed code takes effect on the next fetch.
        val appCodeTK = MelnevexConfig.getInstance().getTkCode()

        return execute(service.getSkillLanes(appCodeTK), listener)
    }
}
