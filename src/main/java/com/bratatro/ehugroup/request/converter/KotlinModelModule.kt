package com.bratatro.ehugroup.request.converter

import com.alibaba.fastjson.parser.ParserConfig
import com.alibaba.fastjson.parser.deserializer.JavaBeanDeserializer
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer
import com.alibaba.fastjson.serializer.ObjectSerializer
import com.alibaba.fastjson.serializer.SerializeConfig
import com.alibaba.fastjson.spi.Module
import com.alibaba.fastjson.util.JavaBeanInfo
import com.alibaba.fastjson.util.TypeUtils
import java.lang.reflect.Modifier

/**
 * fastjson 1.2.x takes a Kotlin class with more than one constructor as having no default
 * constructor, and Kotlin puts the models' @JSONCreator on both the full and the no-argument
 * constructor, so fastjson gives up ("multi-JSONCreator"). For the app's Kotlin classes with a
 * no-argument constructor this module builds the object with that constructor (every property
 * keeps its default) and sets the properties the JSON names. Registered on the global
 * ParserConfig by BaseApplication.
 */
object KotlinModelModule : Module {
    override fun createDeserializer(config: ParserConfig, type: Class<*>): ObjectDeserializer? {
        if (!type.name.startsWith("com.bratatro.ehugroup.") || !TypeUtils.isKotlin(type) ||
            type.isInterface || type.isEnum || Modifier.isAbstract(type.modifiers)) return null
        val noArg = type.declaredConstructors.firstOrNull { it.parameterTypes.isEmpty() } ?: return null
        noArg.isAccessible = true
        // Field-based, so fastjson's constructor search (the part that fails) is skipped.
        val fields = JavaBeanInfo.build(
            type, type, config.propertyNamingStrategy, true, config.compatibleWithJavaBean,
            config.isJacksonCompatible
        ).fields
        return JavaBeanDeserializer(
            config, JavaBeanInfo(type, null, noArg, null, null, null, null, fields.toList())
        )
    }

    override fun createSerializer(config: SerializeConfig, type: Class<*>): ObjectSerializer? = null
}
