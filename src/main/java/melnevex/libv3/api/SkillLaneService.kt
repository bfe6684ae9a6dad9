package melnevex.libv3.api

import android.content.Context
import c.b.b.b_2
import h.aa
import h.u
import k.n_2
import melnevex.lib.api.ObURLService
import melnevex.lib.app.StorageConfig
import melnevex.lib.callback.ResultListener
import melnevex.lib.ookbeeme.service.ObClientMeService
import melnevex.lib.v3.config.LibraryManager as MelnevexConfig
import melnevex.libv3.service.skilllane.model.SkillLaneExploreCore

/**
 * Uses the same header set as AudioCatalogService, except for how Authorization is chosen.
 */
class SkillLaneService(context: Context) : BaseApiService(context) {

    private var appContext: Context? = context
    private val baseUrl: String = StorageConfig.appName
    private lateinit var service: SkillLaneApi

    override fun getBaseUrl(): String {
        return ObURLService.getCorporateSkillaneApiService()
    }

    override fun configureRetrofit(retrofit: n_2) {
        service = retrofit.a(SkillLaneApi::class.java)
    }

    override fun rewriteRequest(chain: u.a_2): aa {
        // Refreshed on every request, before addVersionApp reads it.
        appCode = StorageConfig.appName

        val original = chain.a()
        val builder = original.e().a(original.c())
        addVersionApp(builder)

        return builder.b(acceptLanguageHeader, "en;q=1")
                .b(contentTypeHeader, "application/json")
                .b(acceptHeader, "application/json")
                .a(chain.a().a())
                .a()
    }

    /**
     * Authorization is always sent from the configured user token, and accessToken and guestToken
     * are ignored. A null token is sent as the text "null".
     */
    private fun addVersionApp(builder: aa.a_2): aa.a_2 {
        val token    = MelnevexConfig.getInstance().getUserToken()
        builder.b("Authorization", "Token token=\"$token\"")

        if (appCode != null) {
            builder.b("Melnevex-AppCode", appCode)
        }

        if (tokenVersion > 0) {
            builder.b("TokenVersion", "" + tokenVersion)
        }

        if (deviceId != null) {
            builder.b("DeviceId", deviceId)
        }

        if (hideMature != null) {
            builder.b("HideMature", hideMature)
        }

        builder.b("Melnevex-TK-Rest-API-Key", "YOUR_TK_REST_API_KEY")

        // Key ME_102 selects the Me-specific header and User-Agent names. The flag header is sent
        // only for global-test users.
        val isMe   = MelnevexConfig.getInstance().getAppKey() == "ME_102"
        val token2   = ObClientMeService.getInstance().userContext.userInfo.authorizeInfo
        if(token2.isGlobalTest) {
            if (isMe) {
                builder.b("Melnevex-Me-Flags", "d")
            } else {
                builder.b("Melnevex-Flags", "d")
            }
        }

        if(isMe) {
            builder.b("User-Agent", "MelnevexMe/" + MelnevexConfig.getInstance().getAppVersion())
        }else{
            builder.b("User-Agent", "Melnevex/" + MelnevexConfig.getInstance().getAppVersion())
        }

        return builder
    }

    fun fetchSkillLanes(listener: ResultListener<SkillLaneExploreCore>): b_2 {
        // Read at call time, so a change to the TK code applies to the next request.
        val appCodeTK = MelnevexConfig.getInstance().getTkCode()

        return execute(service.getSkillLanes(appCodeTK), listener)
    }
}
