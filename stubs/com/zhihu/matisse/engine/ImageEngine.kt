/*
 * Stand-in for Matisse's ImageEngine (com.zhihu.matisse.engine, not served): how the picker loads
 * its thumbnails (the app implements it with Glide: utilitie.glide.GlideEngine).
 */
package com.zhihu.matisse.engine

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {
    /** Loads [uri] into [imageView] as a square thumbnail of [resize] pixels a side. */
    fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri)
}
