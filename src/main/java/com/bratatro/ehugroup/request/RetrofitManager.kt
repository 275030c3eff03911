/*
 * Builds one shared Retrofit instance on first access of retrofit, under a lock on the object, and
 * returns that same instance afterwards. Its OkHttp client logs full bodies in debug builds, adds
 * common and login headers through headerInterceptor, uses 15-second connect, write and read
 * timeouts, and takes its socket factory from SSLSocketFactoryImp. The base URL comes from shared
 * preferences, with a default that depends on the build type.
 */
package com.bratatro.ehugroup.request

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.request.converter.FastJsonConverterFactory
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object RetrofitManager {
    /**
     * Stays null until a build succeeds, so a failed build is tried again on the next access.
     */
    private var instance: Retrofit? = null

    /**
     * setting connect timeout
     */
    private const val DEFAULT_TIMEOUT: Long = 15


    /**
     * Any exception during the build is logged and swallowed; the getter then throws
     * NullPointerException because instance is still null.
     */
    val retrofit: Retrofit get() {
        synchronized(this) {
            try {
                if (instance == null) {
                    val builder = OkHttpClient.Builder()
                    if (Constants.DEBUGGABLE) {
                        val loggingInterceptor = HttpLoggingInterceptor()
                        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                        builder.addInterceptor(loggingInterceptor)
                    }
                    // Because this is added after the logging interceptor, logged requests do not
                    // show these headers.
                    builder.addInterceptor(headerInterceptor)
                            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

                    // The return value is dropped, which works because OkHttp builder methods
                    // change and return the same builder.
                    buildSSLContext(builder)
                    instance = Retrofit.Builder()
                            .baseUrl(SPUtils.getInstance().getString(SpKeys.SP_BASE_URL,if (Constants.DEBUGGABLE) "http://test.shop.example/presell/" else "https://presell.shop.example/"))
                            .addConverterFactory(FastJsonConverterFactory.create())
                            .client(builder.build())
                            .build()
                }
            } catch (e: Exception) {
                LogUtils.e(e)
            }

            return instance ?: throw NullPointerException()
        }
    }

    /**
     * SSL认证
     */
    private fun buildSSLContext(okHttpClient: OkHttpClient.Builder): OkHttpClient.Builder {
        // SSLSocketFactoryImp gets an empty key store of the platform default type, loaded with no
        // stream.
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        val sslSocketFactoryImp = SSLSocketFactoryImp(keyStore)
        return okHttpClient.sslSocketFactory(sslSocketFactoryImp, sslSocketFactoryImp.trustManager)
    }

    /**
     * Header拦截
     */
    private val headerInterceptor = Interceptor {
        // header信息  version   os设备类型  source 渠道类型
        val request = it.request()
        val builder = request.newBuilder()
        val version = AppUtils.getAppVersionName()
        builder.addHeader("version", version)
                .addHeader("os", "1")
                .addHeader("source", "1")
                .addHeader("appType","9")

        // With no cached login, no Authorization or userId header is sent. A null token gives an
        // empty Authorization value, and a null user gives the text "null" for userId.
        val loginInfo = CacheMgt.queryLoginInfo()
        loginInfo?.let {
            builder.addHeader("Authorization",it.jwtToken?:"")
            builder.addHeader("userId",it.user?.userId.toString())
        }

        val method = request.method
        builder.method(method, request.body)
        it.proceed(builder.build())
    }
}
