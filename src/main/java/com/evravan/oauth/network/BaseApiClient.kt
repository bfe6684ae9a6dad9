/*
 * Builds the OkHttp client, Gson converter and Retrofit instance that subclasses bind their
 * service interfaces to. Construction order matters. Property initializers run first and create
 * the HTTP client, with a response cache shared across instances. Then init builds Retrofit from
 * baseUrl and calls createService. Each request passes the subclass's intercept and then the
 * logging interceptor. subscribe runs a call on the IO scheduler and delivers its value or error
 * to an AuthCallback on the Android main thread.
 */
package com.evravan.oauth.network

import android.content.Context
import com.google.gson.GsonBuilder
import com.evravan.oauth.network.callback.AuthCallback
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
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

abstract class BaseApiClient(private val context: Context) {
    companion object {
        private const val HEADER_API_KEY = "Melnevex-Auth-Rest-Api-Key"
        private const val HEADER_DEVICE_ID_PARAM = "deviceId"

        private const val HEADER_ACCEPT = "Accept"
        private const val HEADER_CONTENT_TYPE = "Content-Type"
        private const val HEADER_AUTHORIZATION = "Authorization"
        private const val HEADER_ACCEPT_LANGUAGE = "Accept-Language"
        private const val HEADER_ACCEPT_ENCODING = "Accept-Encoding"
        private const val HEADER_APP_CODE = "Melnevex-AppCode"
        private const val HEADER_ENVIRONMENT = "Environment"
        private const val HEADER_ACCOUNT_ID = "Account-Id"
        private const val HEADER_USER_AGENT = "User-Agent"

        /**
         * Held here so every instance reuses the same Cache and cache directory.
         */
        private var sharedHttpCache: Cache? = null

        /**
         * Synchronized so that two clients constructed at once cannot each create a Cache for the
         * same directory.
         */
        @Synchronized
        private fun obtainHttpCache(context: Context, size: Long): Cache {
            return sharedHttpCache ?: Cache(java.io.File(context.cacheDir, "http-oauth"), size)
                    .also { sharedHttpCache = it }
        }
        private const val HEADER_APP_ID = "BNK48-App-Id"
        private const val HEADER_BNK_DEVICE_ID = "BNK48-Device-Id"
        private const val HEADER_APP_VERSION = "BNK48-AppVersion"
        private const val HEADER_DEVICE_NAME = "BNK48-Device-Name"
        private const val HEADER_DEVICE_MODEL = "BNK48-Device-Model"

        val contentTypeHeader: String
            get() = HEADER_CONTENT_TYPE
    }

    /**
     * Declared above okHttpClient so it is already set when createHttpClient reads it during
     * construction.
     */
    private var isSecureEnabled: Boolean? = false
    private var isLoggingEnabled: Boolean? = false
    protected abstract val baseUrl: String
    /**
     * Built during construction, before init runs, from context and isLoggingEnabled, which are
     * initialized earlier.
     */
    private val okHttpClient: OkHttpClient = createHttpClient()

    protected abstract fun createService(retrofit: Retrofit)

    /**
     * Runs inside the base constructor, before subclass properties are initialized. createService
     * and baseUrl overrides must therefore not depend on subclass state set by initializers.
     */
    init {
        val converterFactory: Converter.Factory = createConverterFactory()
        val retrofit: Retrofit = createRetrofit(this.okHttpClient, converterFactory)
        createService(retrofit)
    }


    /**
     * The default rebuilds the request with an unchanged URL; subclasses override it to set
     * headers.
     */
    protected open fun intercept(chain: Interceptor.Chain): Request {
        val original = chain.request()
        val url = original.url().newBuilder().build()
        return original.newBuilder()
            .url(url)
            .build()
    }

    private fun createHttpClient(): OkHttpClient {
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in a folder of the app cache
        // directory, shared by every instance.
        val cacheSize = 10 * 1024 * 1024

        val cache = obtainHttpCache(this.context, cacheSize.toLong())

        val logging = HttpLoggingInterceptor()
        logging.level = if (this.isLoggingEnabled == true) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.BASIC
        }

        return OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(object : Interceptor {
                // Routes every call through the overridable intercept before the logging
                // interceptor sees it.
                override fun intercept(chain: Interceptor.Chain): Response? {
                    try {
                        return chain.proceed(this@BaseApiClient.intercept(chain))
                    } catch (e: Exception) {
                        return null
                    }

                }
            })
            .addInterceptor(logging)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Lenient parsing also accepts slightly malformed JSON, such as unquoted names.
     */
    private fun createConverterFactory(): Converter.Factory {
        val gson = GsonBuilder()
            .setLenient()
            .create()
        return GsonConverterFactory.create(gson)
    }

    private fun createRetrofit(
        client: OkHttpClient,
        converterFactory: Converter.Factory
    ): Retrofit {
        // Retrofit requires baseUrl to end with '/', or build throws; relative paths such as
        // access_token resolve against it.
        return Retrofit.Builder()
            .baseUrl(this.baseUrl)
            .addConverterFactory(converterFactory)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * The returned Disposable lets the caller cancel; once disposed, the listener receives nothing
     * more.
     */
    protected fun <T> subscribe(obs: Observable<T>, listener: AuthCallback<T>): Disposable {
        return obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxCallbackConsumer(listener), RxThrowable(listener))
    }
}
