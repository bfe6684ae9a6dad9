/*
 * Gives each API service its own OkHttp client and Retrofit instance over one shared disk cache,
 * and runs its calls with results delivered on the Android main thread. The init block builds the
 * client, whose first interceptor calls the overridable rewriteRequest on every request. It then
 * builds Retrofit on the subclass's baseUrl and passes it to configureRetrofit. The protected
 * fields hold per-instance header state that subclasses write before calling execute and read back
 * inside rewriteRequest.
 */
package melnevex.libv3.api

import android.content.Context
import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import melnevex.lib.callback.ResultListener
import melnevex.lib.net.error.ResultSubscriber
import melnevex.lib.net.error.ApiErrorConsumer
import melnevex.lib.v3.config.LibraryManager as MelnevexConfig

/**
 * Each subclass instance builds its own client and service object in this constructor; the disk cache is shared.
 */
abstract class BaseApiService(context: Context) {
    private var context: Context = context
    private var httpClient: OkHttpClient
    private var cacheEnabled: Boolean? = false
    private var logEnabled: Boolean? = false

    /**
     * A subclass's header code leaves a header out when its field is null or tokenVersion is 0.
     */
    protected var hideMature: String? = null
    protected var accessToken: String? = null
        private set
    protected var guestToken: String? = null
    protected var appCode: String? = null
    protected var deviceId: String? = null
    protected var tokenVersion: Int = 0

    // Subclasses set these fields through calls as well as by assignment.
    @JvmName("assignAppCode") protected fun setAppCode(code: String?) { appCode = code }
    @JvmName("readAppCode") protected fun getAppCode(): String? = appCode
    @JvmName("assignGuestToken") protected fun setGuestToken(token: String?) { guestToken = token }
    @JvmName("assignTokenVersion") protected fun setTokenVersion(version: Int) { tokenVersion = version }
    @JvmName("assignHideMature") protected fun setHideMature(value: String?) { hideMature = value }

    companion object {
        /**
         * Header names are read through these getters from the public vars below, so reassigning a
         * var renames that header for every service.
         */
        val acceptHeader: String
            get() = ACCEPT_HEADER

        val contentTypeHeader: String
            get() = CONTENT_TYPE_HEADER

        val acceptLanguageHeader: String
            get() = ACCEPT_LANGUAGE_HEADER

        var ACCEPT_HEADER: String = "Accept"
        var CONTENT_TYPE_HEADER: String = "Content-Type"
        var ACCEPT_LANGUAGE_HEADER: String = "Accept-Language"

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

        /**
         * These are read once, when the class is initialized, so a later config change is not seen
         * here.
         */
        private val appCodeValue: String? = MelnevexConfig.getInstance().meCode
        private val environmentValue: String? = MelnevexConfig.getInstance().appKey

        private var sharedHttpCache: okhttp3.Cache? = null

        /**
         * Synchronized on the companion, so concurrent constructors share one Cache for the
         * directory; the size only counts on the first call.
         */
        @Synchronized
        private fun obtainHttpCache(context: Context, size: Long): okhttp3.Cache {
            return sharedHttpCache ?: okhttp3.Cache(java.io.File(context.cacheDir, "http"), size)
                    .also { sharedHttpCache = it }
        }
    }

    init {
        // These run from the constructor, before the subclass's own property initializers.
        // configureRetrofit and baseUrl must not read subclass fields, and a lateinit with no
        // initializer keeps the value assigned here.
        httpClient = createHttpClient()
        configureRetrofit(buildRetrofit(httpClient, createConverterFactory()))
    }

    private fun createHttpClient(): OkHttpClient {
        // 10 * 1024 * 1024 = 10,485,760 bytes, kept in a folder under the app cache dir and shared
        // by every request of every instance.
        val cacheSize = 10 * 1024 * 1024 // 10 MiB
        val cache = obtainHttpCache(context, cacheSize.toLong())
        val logger = okhttp3.logging.HttpLoggingInterceptor()
        // request line only, so tokens in headers are not logged
        logger.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC)
        val builder = OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(object : Interceptor{
                    override fun intercept(chain: Interceptor.Chain): Response? {
                        return try{
                            // Runs once per request on the io thread that execute subscribes on,
                            // so subclass header fields are read then, not when the fetch method
                            // was called.
                            chain.proceed(rewriteRequest(chain))
                        }catch(e: Exception){
                            null
                        }
                    }
                })
                .addInterceptor(logger)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)

        return builder.build()
    }

    private fun createConverterFactory(): retrofit2.Converter.Factory {
        // Lenient Gson also accepts malformed JSON, such as unquoted names.
        return retrofit2.converter.gson.GsonConverterFactory.create(com.google.gson.GsonBuilder().setLenient().create())
    }

    /**
     * The default passes the request through: the URL is rebuilt unchanged and no header is added;
     * subclasses override it to add their own.
     */
    protected open fun rewriteRequest(chain: Interceptor.Chain):Request{
        val original     = chain.request()
        val originalHttp = original.url()
        val url          = originalHttp.newBuilder().build()

        val request = original.newBuilder()
                .url(url)
                .build()

        return request
    }

    /**
     * Retrofit rejects a baseUrl that does not end in "/"; the RxJava2 adapter lets API methods
     * return Observables.
     */
    private fun buildRetrofit(client: OkHttpClient, converterFactory: retrofit2.Converter.Factory): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(converterFactory)
                .client(client)
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .build()
    }

    protected abstract fun configureRetrofit(retrofit: Retrofit)

    protected abstract val baseUrl: String

    /**
     * Values go to ResultSubscriber and errors to ApiErrorConsumer, and both report to the same
     * listener.
     */
    protected fun <T> execute(obs: io.reactivex.Observable<T>, listener: ResultListener<T>): io.reactivex.disposables.Disposable {
        // Listener callbacks run on the main thread, and disposing the returned Disposable stops
        // them.
        return obs
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ResultSubscriber(listener), ApiErrorConsumer(listener))
    }
}
