/*
 * Matisse calls loadThumbnail for each grid cell.
 */
package com.bratatro.ehugroup.utilitie.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zhihu.matisse.engine.ImageEngine

/**
 * Matisse 的图片加载引擎，用 Glide 加载相册缩略图
 */
class GlideEngine : ImageEngine {

    /**
     * The image is decoded at resize by resize pixels and centre-cropped to fill the square view.
     */
    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .placeholder(placeholder)
            .override(resize, resize)
            .centerCrop()
            .into(imageView)
    }
}
