/*
 * Handles every reply type through FastJsonResponseBodyConverter and every @Body value through
 * FastJsonRequestBodyConverter with the global SerializeConfig.
 */
package com.bratatro.ehugroup.request.converter

import com.alibaba.fastjson.serializer.SerializeConfig
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Retrofit converters through fastjson: replies through FastJsonResponseBodyConverter (the
 * envelope), @Body values as JSON.
 */
class FastJsonConverterFactory private constructor(
    private val serializeConfig: SerializeConfig
) : Converter.Factory() {

    /**
     * This ignores type and annotations and never returns null, so converter factories registered
     * after this one never see a reply.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> = FastJsonResponseBodyConverter<Any>(type)

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = FastJsonRequestBodyConverter<Any>(serializeConfig)

    companion object {
        // Serializers registered on the global config also shape request bodies.
        fun create() = FastJsonConverterFactory(SerializeConfig.getGlobalInstance())
    }
}
