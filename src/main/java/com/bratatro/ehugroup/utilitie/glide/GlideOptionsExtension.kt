package com.bratatro.ehugroup.utilitie.glide

import com.blankj.utilcode.util.SizeUtils
import com.bratatro.ehugroup.R
import com.bumptech.glide.annotation.GlideExtension
import com.bumptech.glide.annotation.GlideOption
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.BaseRequestOptions

/**
 * The app's image options on GlideApp's requests: the placeholder while loading and the image for
 * a failed load, plain, cropped to a circle, or cropped with rounded corners (radius in dp).
 */
@GlideExtension
object GlideOptionsExtension {

    @GlideOption
    @JvmStatic
    fun simpleOptions(options: BaseRequestOptions<*>): BaseRequestOptions<*> =
        options.placeholder(R.drawable.image_placeholder).error(R.drawable.image_load_failed)

    @GlideOption
    @JvmStatic
    fun simpleCircleOptions(options: BaseRequestOptions<*>): BaseRequestOptions<*> =
        simpleOptions(options).circleCrop()

    @GlideOption
    @JvmStatic
    fun simpleRoundedOptions(options: BaseRequestOptions<*>, radius: Float): BaseRequestOptions<*> =
        simpleOptions(options).transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(radius)))
}
