package com.bratatro.ehugroup.utilitie.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * The app's Glide module, from which Glide's compiler generates GlideApp (with the options of
 * GlideOptionsExtension). String urls are loaded with the app's Referer header.
 */
@GlideModule
class AppGlide : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(String::class.java, InputStream::class.java, HeaderGlideUrlLoader.Factory())
    }

    override fun isManifestParsingEnabled(): Boolean = false
}
