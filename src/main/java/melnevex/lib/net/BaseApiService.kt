/*
 * Builds the shared OkHttp and Retrofit stack that concrete API services sit on, and delivers
 * their RxJava results to listeners. Construction creates an HTTP client whose first interceptor
 * calls the overridable proceedWithHeaders for each request, then a lenient Gson converter, then a
 * Retrofit bound to the subclass's serviceUrl. That Retrofit is handed to setupRetrofit so the
 * subclass can create its endpoint interface. All instances share one disk cache held in the
 * companion object, and calls made through subscribeWithListener run on the IO scheduler and
 * report back on the Android main thread.
 */
package melnevex.lib.net

import android.content.Context

import com.google.gson.GsonBuilder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import java.util.concurrent.TimeUnit

import melnevex.lib.callback.ResultListener
import melnevex.lib.net.error.ApiErrorConsumer
import melnevex.lib.net.error.ResultSubscriber
import melnevex.lib.v3.config.LibraryManager

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Subclasses must make serviceUrl and setupRetrofit work while this constructor runs, because both
 * are used before any subclass property initializer has executed.
 */
abstract class BaseApiService(private val context: Context) {

    companion object {
        private const val AUTH_REST_API_KEY_HEADER = "Melnevex-Auth-Rest-Api-Key"
        private const val DEVICE_ID_KEY = "deviceId"

        private val APP_ID = LibraryManager.getDefault().meCode
        private val APP_CODE = LibraryManager.getDefault().appKey

        private var ACCEPT_HEADER = "Accept"
        private var CONTENT_TYPE_HEADER = "Content-Type"
        private const val AUTHORIZATION_HEADER = "Authorization"

        private var sharedHttpCache: Cache? = null

        @Synchronized
        private fun obtainHttpCache(context: Context, size: Long): Cache {
            return sharedHttpCache ?: Cache(java.io.File(context.cacheDir, "http-lib"), size)
                    .also { sharedHttpCache = it }
        }
        private var ACCEPT_LANGUAGE_HEADER = "Accept-Language"
        private const val ACCEPT_ENCODING_HEADER = "Accept-Encoding"
        private const val APP_CODE_HEADER = "Melnevex-AppCode"
        private const val ENVIRONMENT_HEADER = "Environment"
        private const val ACCOUNT_ID_HEADER = "Account-Id"
        private const val USER_AGENT_HEADER = "User-Agent"
        private const val APP_ID_HEADER = "BNK48-App-Id"
        private const val DEVICE_ID_HEADER = "BNK48-Device-Id"
        private const val APP_VERSION_HEADER = "BNK48-AppVersion"
        private const val DEVICE_NAME_HEADER = "BNK48-Device-Name"
        private const val DEVICE_MODEL_HEADER = "BNK48-Device-Model"

        fun getAcceptHeader(): String = ACCEPT_HEADER
        fun getContentTypeHeader(): String = CONTENT_TYPE_HEADER
        fun getAcceptLanguageHeader(): String = ACCEPT_LANGUAGE_HEADER
    }

    private var isDebug: Boolean? = false
    private var isOffline: Boolean? = false

    /**
     * Declared above the init block because Kotlin runs initializers in source order, and the init
     * block passes this client to Retrofit.
     */
    private val httpClient: OkHttpClient = createHttpClient()

    private var baseUrl: String? = null
    private var accessToken: String? = null

    protected abstract val serviceUrl: String

    init {
        val converterFactory = createConverterFactory()
        val retrofit = createRetrofit(this.httpClient, converterFactory)
        setupRetrofit(retrofit)
    }

    protected abstract fun setupRetrofit(retrofit: Retrofit)

    protected fun setBaseUrl(baseUrl: String?) {
        this.baseUrl = baseUrl
    }

    protected fun setAccessToken(accessToken: String?) {
        this.accessToken = accessToken
    }

    private fun createHttpClient(): OkHttpClient {
        // 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB) of HTTP cache in a folder of the app cache
        // directory, shared by every instance.
        val cacheSize = (10 * 1024 * 1024).toLong()
        val cache = obtainHttpCache(context, cacheSize)

        val log = HttpLoggingInterceptor()
        log.setLevel(HttpLoggingInterceptor.Level.BASIC)

        // Interceptors run in the order added, so the logger sees each request after
        // proceedWithHeaders has rewritten it; BASIC logs only the request and response lines.
        return OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response? {
                    return try {
                        chain.proceed(proceedWithHeaders(chain))
                    } catch (e: Exception) {
                        // a failing request yields no response
                        return null
                    }
                }
            })
            .addInterceptor(log)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    private fun createConverterFactory(): Converter.Factory {
        // Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted names.
        val gson = GsonBuilder().setLenient().create()
        return GsonConverterFactory.create(gson)
    }

    /**
     * The default keeps the request as it is, rebuilding it with an equal URL; subclasses override
     * it to add headers, and it runs once for every request.
     */
    protected open fun proceedWithHeaders(chain: Interceptor.Chain): Request {
        val request = chain.request()
        val httpUrl = request.url().newBuilder().build()
        return request.newBuilder()
                .url(httpUrl)
                .build()
    }

    private fun createRetrofit(client: OkHttpClient, converterFactory: Converter.Factory): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(serviceUrl)
                .addConverterFactory(converterFactory)
        return retrofitBuilder.client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * Subscribing here starts the request; success goes to ResultSubscriber and errors to
     * ApiErrorConsumer, both on the main thread, and the returned Disposable lets the caller
     * cancel delivery.
     */
    protected fun <T> subscribeWithListener(obs: Observable<T>, listener: ResultListener<T>): Disposable {
        return obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultSubscriber(listener), ApiErrorConsumer(listener))
    }

}
