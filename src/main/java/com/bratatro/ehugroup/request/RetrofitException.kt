package com.bratatro.ehugroup.request

import com.alibaba.fastjson.JSONException
import com.bratatro.ehugroup.request.converter.CodeErrorException
import java.io.IOException
import retrofit2.HttpException

/**
 * A request failure as a code and a message: the server's own code for a business error
 * (CodeErrorException), the HTTP status for an HTTP error, else a local code.
 */
class RetrofitException(val code: Int, message: String?) : Exception(message) {

    companion object {
        const val NETWORK_ERROR = -1
        const val PARSE_ERROR = -3
        const val UNKNOWN_ERROR = -4

        fun retrofitException(throwable: Throwable): RetrofitException = when (throwable) {
            is RetrofitException -> throwable
            is CodeErrorException -> RetrofitException(throwable.resultCode, throwable.message)
            is HttpException -> RetrofitException(throwable.code(), "网络错误(${throwable.code()})")
            is JSONException -> RetrofitException(PARSE_ERROR, "数据解析错误")
            is IOException -> RetrofitException(NETWORK_ERROR, "网络连接失败，请检查网络")
            else -> RetrofitException(UNKNOWN_ERROR, throwable.message ?: "未知错误")
        }
    }
}
