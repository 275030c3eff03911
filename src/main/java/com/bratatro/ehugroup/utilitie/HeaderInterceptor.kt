/*
 * Adds every entry of the given map as a header on each request, then passes the request along the
 * chain.
 */
package com.bratatro.ehugroup.utilitie

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 配置请求头的拦截器
 */
class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val keys = headers.keys
        for (s in keys) {
            // addHeader appends rather than replaces, so a header already on the request ends up
            // with two values.
            builder.addHeader(s, headers.getValue(s))
        }
        return chain.proceed(builder.build())
    }
}
