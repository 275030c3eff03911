package com.bratatro.ehugroup.request.converter

import com.alibaba.fastjson.serializer.SerializeConfig
import com.alibaba.fastjson.util.TypeUtils
import com.blankj.utilcode.util.LogUtils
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
        init {
            // fastjson 1.2.83 takes a Kotlin class with more than one constructor only through a
            // single @JSONCreator constructor, but Kotlin puts that annotation on the models'
            // generated no-arg constructor as well ("multi-JSONCreator"). Treated as plain classes,
            // the models are built through that no-arg constructor and their setters, so absent
            // keys keep the defaults.
            try {
                TypeUtils::class.java.getDeclaredField("kotlin_metadata_error").apply { isAccessible = true }.set(null, true)
            } catch (e: ReflectiveOperationException) {
                LogUtils.e(e)
            }
        }

        fun create() = FastJsonConverterFactory(SerializeConfig.getGlobalInstance())
    }
}
