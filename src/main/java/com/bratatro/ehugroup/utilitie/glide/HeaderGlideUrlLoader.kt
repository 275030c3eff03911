package com.bratatro.ehugroup.utilitie.glide

import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader

import java.io.InputStream

/**
 * 添加请求头
 *
 */
class HeaderGlideUrlLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>) : BaseGlideUrlLoader<String>(concreteLoader) {
    override fun getUrl(model: String?, width: Int, height: Int, options: Options?): String? {
        return model
    }

    /**
     * Claims every String model, so any string handed to Glide goes through this loader.
     */
    override fun handles(model: String): Boolean {
        return true
    }

    override fun getHeaders(model: String?, width: Int, height: Int, options: Options?): Headers {
        return LazyHeaders.Builder().apply {
            addHeader("Referer", "http://" + AppUtils.getAppPackageName())
        }.build()
    }

    class Factory : ModelLoaderFactory<String, InputStream> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return HeaderGlideUrlLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))
        }

        /**
         * Nothing to release, since the loader keeps no resources.
         */
        override fun teardown() {
        }
    }
}
