/*
 * Lazily builds one shared Retrofit client. The first read of retrofit creates an OkHttp client
 * with a header interceptor and 15-second connect, write and read timeouts. It then wraps that
 * client in a Retrofit bound to the stored base URL, with FastJson conversion and two call adapter
 * factories. The interceptor runs on every request and reads the cached user each time, so login
 * changes apply without rebuilding the client. buildSSLContext separately installs a custom socket
 * factory on an OkHttp builder passed in by the caller.
 */
package com.bratatro.ehugroup.utilitie

import com.bratatro.ehugroup.base.BaseApplication
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.radapter.LiveCallAdapterFactory
import com.bratatro.ehugroup.request.SSLSocketFactoryImp
import com.bratatro.ehugroup.request.converter.FastJsonConverterFactory
import com.github.carecluse.superutil.AppUtils
import com.github.carecluse.superutil.SPUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.security.KeyStore
import java.util.concurrent.TimeUnit

/**
 * retrofit管理类
 */
object RetrofitManager {

    /**
     * 设置超时时间常量
     */
    private const val DEFAULT_TIMEOUT = 15L

    /**
     * 设置拦截器
     */
    private val headerInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val newRequest = request
                .newBuilder()
                .addHeader("appVersion", AppUtils.getAppVersionName(BaseApplication.getInstance()))
                .addHeader("os", "1")
                .addHeader("source", "1")
                .addHeader("appType", "9")
                .apply {
                    // The user is queried on each request. When no user is cached, neither
                    // Authorization nor userId is sent.
                    val user = CacheMgt.queryUser()
                    if (user != null) {
                        // A cached user whose token is null still gets an Authorization header,
                        // with an empty value.
                        addHeader("Authorization", user.jwtToken ?: "")
                        // If user or userId is null, toString yields the text "null", and that
                        // text is sent as the header value.
                        addHeader("userId", user.user?.userId.toString())
                    }
                }
                .method(request.method, request.body).build()
            return chain.proceed(newRequest)
        }
    }

    /**
     * retrofit实例对象
     */
    private var instance: Retrofit? = null

    /**
     * 同步代码块，创建retrofit对象实例
     */
    val retrofit: Retrofit
        /**
         * Synchronized so that concurrent first callers build only one instance. The base URL
         * preference is read only here, so changing it later does not affect an instance that
         * already exists.
         */
        @Synchronized get() {
        if (instance == null) {

            // 设置拦截器类
            val builder = OkHttpClient.Builder()
                // 以及内部的拦截器
                .addInterceptor(headerInterceptor)
                // 设置连接超时时间
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                // 设置写数据超时时间
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                // 设置读数据超时时间
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

            // 初始化retrofit对象
            instance = Retrofit.Builder()
                .baseUrl(SPUtils.getString(Constants.SP_BASE_URL, Constants.BASE_URL))
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(LiveCallAdapterFactory.create())
                .client(builder.build())
                .build()
        }
        // instance is assigned in the branch above, so the elvis only satisfies the nullable type.
        return instance ?: throw NullPointerException()
    }

    /**
     * 导入ssl证书
     */
    fun buildSSLContext(okHttpClient: OkHttpClient.Builder): OkHttpClient.Builder {

        // 获取默认证书库类型
        val keyStoreType = KeyStore.getDefaultType()

        // 创建证书库
        val keyStore = KeyStore.getInstance(keyStoreType)

        // 初始化证书库
        keyStore.load(null, null)

        // 产生一个ssl socket factory
        val sslSocketFactoryImp = SSLSocketFactoryImp(keyStore)

        // 把这个factory设置到okhttp3
        okHttpClient.sslSocketFactory(sslSocketFactoryImp, sslSocketFactoryImp.trustManager)

        // Returns the same builder it was given so calls can be chained. The socket factory it
        // sets is backed by a freshly loaded, empty key store of the default type.
        return okHttpClient
    }
}
