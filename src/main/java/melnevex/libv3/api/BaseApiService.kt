package melnevex.libv3.api

import android.content.Context
import h.aa
import h.ac
import h.u
import h.x
import java.util.concurrent.TimeUnit
import k.n_2
import melnevex.lib.callback.ResultListener
import melnevex.lib.net.error.ResultSubscriber
import melnevex.lib.net.error.RxThrowable
import melnevex.lib.v3.config.LibraryManager as MelnevexConfig

/**
 * Each subclass instance builds its own client, cache and service object in this constructor.
 */
abstract class BaseApiService(context: Context) {
    private var context: Context = context
    private var httpClient: x
    private var cacheEnabled: Boolean? = false
    private var logEnabled: Boolean? = false

    protected var hideMature: String? = null
    protected var accessToken: String? = null
        private set
    protected var guestToken: String? = null
    protected var appCode: String? = null
    protected var deviceId: String? = null
    /**
     * A value of 0 or less leaves the TokenVersion header off.
     */
    protected var tokenVersion: Int = 0

    companion object {
        val acceptHeader: String
            get() = ACCEPT_HEADER

        val contentTypeHeader: String
            get() = CONTENT_TYPE_HEADER

        val acceptLanguageHeader: String
            get() = ACCEPT_LANGUAGE_HEADER

        private var ACCEPT_HEADER: String = "Accept"
        private var CONTENT_TYPE_HEADER: String = "Content-Type"
        private var ACCEPT_LANGUAGE_HEADER: String = "Accept-Language"

        private val AUTHORIZATION_HEADER: String = "Authorization"
        private val ACCEPT_ENCODING_HEADER: String = "Accept-Encoding"
        private val APP_CODE_HEADER: String = "Melnevex-AppCode"
        private val DEVICE_ID_KEY: String = "deviceId"
        private val ENVIRONMENT_HEADER: String = "Environment"
        private val ACCOUNT_ID_HEADER: String = "Account-Id"
        private val USER_AGENT_HEADER: String = "User-Agent"
        private val APP_ID_HEADER: String = "BNK48-App-Id"
        private val API_KEY_HEADER: String = "Melnevex-Auth-Rest-Api-Key"
        private val BNK48_DEVICE_ID_HEADER: String = "BNK48-Device-Id"
        private val BNK48_APP_VERSION_HEADER: String = "BNK48-AppVersion"
        private val BNK48_DEVICE_NAME_HEADER: String = "BNK48-Device-Name"
        private val BNK48_DEVICE_MODEL_HEADER: String = "BNK48-Device-Model"

        private val appCodeValue: String? = MelnevexConfig.getInstance().meCode
        private val environmentValue: String? = MelnevexConfig.getInstance().appKey
    }

    /**
     * getBaseUrl and configureRetrofit run here, before the subclass's own property initializers.
     * They must not read subclass fields. A field they assign must have no initializer, or the
     * initializer overwrites it afterwards.
     */
    init {
        httpClient = createHttpClient()
        configureRetrofit(buildRetrofit(httpClient, createConverterFactory()))
    }

    private fun createHttpClient(): x {
        // 10 * 1024 * 1024 = 10,485,760 bytes, kept under the app cache dir and shared by every
        // request of this instance.
        val cacheSize = 10 * 1024 * 1024 // 10 MiB
        val cache = h.c_2(context.cacheDir, cacheSize.toLong())
        val logger = h.b.a_2()
        // request line only, so tokens in headers are not logged
        logger.a(h.b.a_2.a_3.BASIC)
        val builder = x.a_2()
                .a(cache)
                .a(object : u{
                    override fun a(chain: u.a_2): ac? {
                        return try{
                            chain.a(rewriteRequest(chain))
                        }catch(e: Exception){
                            null
                        }
                    }
                })
                .a(logger)
                .a(60, TimeUnit.SECONDS)
                .b(60, TimeUnit.SECONDS)
                .c(60, TimeUnit.SECONDS)

        return builder.a()
    }

    private fun createConverterFactory(): k.e_2.a_2 {
        return k.b.a.a_2.a(com.google.b.g_2().a().b())
    }

    /**
     * The default only rebuilds the request with its own URL. Subclasses override it to add
     * headers, and it runs again for every request.
     */
    protected open fun rewriteRequest(chain: u.a_2):aa{
        val original     = chain.a()
        val originalHttp = original.a()
        val url          = originalHttp.o().c()

        val request = original.e()
                .a(url)
                .a()

        return request
    }

    private fun buildRetrofit(client: x, converterFactory: k.e_2.a_2): n_2 {
        return n_2.a_2()
                .a(getBaseUrl())
                .a(converterFactory)
                .a(client)
                .a(k.a.a.h_2.a())
                .a()
    }

    protected abstract fun configureRetrofit(retrofit: n_2)

    protected abstract fun getBaseUrl():String

    /**
     * Values go to ResultSubscriber and errors to RxThrowable, and both report to the same
     * listener.
     */
    protected fun <T> execute(obs: c.b.e_2<T>, listener: ResultListener<T>): c.b.b.b_2 {
        return obs
                .b(c.b.g.a_2.a())
                .a(c.b.a.b.a_2.a())
                .a(ResultSubscriber(listener), RxThrowable(listener))
    }
}
