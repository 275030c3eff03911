/*
 * Reads the whole response as text and parses it with fastjson against the Result envelope. A
 * positive server time refreshes a cached clock offset, and a failed status raises
 * CodeErrorException. Otherwise the result is either the envelope itself or its data field.
 * Fastjson parse failures fall back to parsing the full body directly into the target type.
 */
package com.bratatro.ehugroup.request.converter

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.blankj.utilcode.util.CacheDoubleUtils
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.request.Result

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter

/**
 * Response内容转换器
 */
class FastJsonResponseBodyConverter<T>(private val type: Type) : Converter<ResponseBody, T> {

    /**
     * Closes the response body after parsing, whether parsing returns or throws.
     */
    override fun convert(value: ResponseBody): T {
        val body = value.string()
        return try {
            parseBody(body)
        } finally {
            value.close()
        }
    }

    private fun parseBody(body: String): T {
        try {
            // Only plain classes equal to Result or directly extending it count, so parameterized
            // types take the data-field path.
            val isResultType = type is Class<*> &&
                    (type == Result::class.java || type.superclass == Result::class.java)
            val result = if (isResultType) {
                JSON.parseObject(body, type) as Result?

            } else {
                JSON.parseObject(body, Result::class.java)
            }
            if (result == null) {
                throw JSONException("")
            }
            // Stores server time minus local time, e.g. 1000500 - 1000000 gives 500.
            if (result.systemTime > 0) {
                CacheDoubleUtils.getInstance().put(
                    SpKeys.SP_TIME_DIFFERENCE,
                    result.systemTime - System.currentTimeMillis()
                )
            }
            when {
                !result.isSuccess -> throw CodeErrorException(result)
                isResultType -> return result as T
                else -> {
                    val resultData = JSON.parseObject(body).getString("data")
                    if (TextUtils.isEmpty(resultData)) {
                        throw CodeErrorException(Result.FUTILITY_DATA_ERROR)
                    }
                    return try {
                        // If the data field does not parse as the target type, the whole body is
                        // tried instead.
                        JSON.parseObject(resultData, type)
                    } catch (e: JSONException) {
                        JSON.parseObject(body, type)
                    }
                }
            }
        } catch (e: JSONException) {
            return JSON.parseObject(body, type)
        }
    }
}
