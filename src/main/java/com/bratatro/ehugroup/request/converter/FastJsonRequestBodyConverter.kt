/*
 * Serializes each outgoing Retrofit request value to JSON bytes with fastjson under the given
 * serialize config, and wraps the bytes as a UTF-8 JSON request body.
 */
package com.bratatro.ehugroup.request.converter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializeConfig

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Converter

class FastJsonRequestBodyConverter<T>(private val serializeConfig: SerializeConfig) : Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody {
        val body = JSON.toJSONBytes(value, serializeConfig)
        return body.toRequestBody(MEDIA_TYPE)
    }

    companion object {
        /**
         * Parsed once and shared by every conversion.
         */
        private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaTypeOrNull()
    }
}
