/*
 * Unwraps Glide's resource, resolves the target size, passes the bitmap with the application
 * context and the pool to the subclass, and wraps the result again.
 */
package com.bratatro.ehugroup.utilitie.glide

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.request.target.Target

/**
 * Base of the app's bitmap transformations (RoundCorner): like Glide's BitmapTransformation, but
 * transform also gets the Context. SIZE_ORIGINAL stands for the bitmap's own size.
 */
abstract class BitmapTransformation : Transformation<Bitmap> {

    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        val pool = Glide.get(context).bitmapPool
        val toTransform = resource.get()
        // For example, SIZE_ORIGINAL with an 800x600 bitmap gives the subclass a width of 800.
        val width = if (outWidth == Target.SIZE_ORIGINAL) toTransform.width else outWidth
        val height = if (outHeight == Target.SIZE_ORIGINAL) toTransform.height else outHeight
        val transformed = transform(context.applicationContext, pool, toTransform, width, height)
        // The same bitmap keeps the original resource. A new bitmap is wrapped in a pool-backed
        // resource so Glide can recycle it.
        return if (transformed == toTransform) resource else BitmapResource.obtain(transformed, pool)!!
    }

    /**
     * Subclasses return a non-null bitmap, either toTransform itself or one taken from pool.
     */
    protected abstract fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap
}
