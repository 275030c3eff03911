/*
 * Stand-in for Matisse's MimeType (com.zhihu.matisse, not served): the image types the picker
 * offers, matched by file extension.
 */
package com.zhihu.matisse

import java.io.File
import java.util.EnumSet

enum class MimeType(val mimeTypeName: String, private val extensions: Set<String>) {
    JPEG("image/jpeg", setOf("jpg", "jpeg")),
    PNG("image/png", setOf("png")),
    GIF("image/gif", setOf("gif")),
    BMP("image/x-ms-bmp", setOf("bmp")),
    WEBP("image/webp", setOf("webp"));

    internal fun matches(file: File) = file.extension.lowercase() in extensions

    companion object {
        @JvmStatic
        fun of(type: MimeType, vararg rest: MimeType): Set<MimeType> = EnumSet.of(type, *rest)

        @JvmStatic
        fun ofImage(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
