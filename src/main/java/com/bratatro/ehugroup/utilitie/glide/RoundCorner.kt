/*
 * Bitmap transformation that clips an image to a rounded rectangle with a separate radius per
 * corner. Radii are given in dp and converted to pixels at construction. The source is painted
 * through a shader onto a pooled ARGB_8888 bitmap of the same size, so pixels outside the rounded
 * outline stay transparent. Equality compares the pixel radii, while the cache ID embeds the radii
 * as passed in.
 */
package com.bratatro.ehugroup.utilitie.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

import java.security.MessageDigest

/**
 * 圆角
 */
class RoundCorner(
    leftTop: Float = 0f,
    rightTop: Float = 0f,
    rightBottom: Float = 0f,
    leftBottom: Float = 0f
) : BitmapTransformation() {

    private val leftTop = SizeUtils.dp2px(leftTop).toFloat()
    private val rightTop = SizeUtils.dp2px(rightTop).toFloat()
    private val leftBottom = SizeUtils.dp2px(leftBottom).toFloat()
    private val rightBottom = SizeUtils.dp2px(rightBottom).toFloat()

    constructor(r: Float) : this(r, r, r, r)

    /**
     * Property initializers see the constructor parameters, so this holds the dp values:
     * RoundCorner(8f) yields an ID ending RoundCorner8.08.08.08.0.
     */
    private val ID: String = "${AppUtils.getAppPackageName()}.RoundCorner$leftTop$rightTop$leftBottom$rightBottom"
    private val ID_BYTES: ByteArray = ID.toByteArray(Key.CHARSET)

    override fun transform(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height

        val bitmap = pool[width, height, Bitmap.Config.ARGB_8888]
        // Keeps the transparent corners instead of letting them render opaque.
        bitmap.setHasAlpha(true)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        // Four x,y radius pairs in clockwise order from top-left, the layout addRoundRect expects,
        // and equal pairs give circular arcs.
        val radii = floatArrayOf(
            leftTop, leftTop,
            rightTop, rightTop,
            rightBottom, rightBottom,
            leftBottom, leftBottom
        )
        canvas.drawPath(
            Path().apply {
                addRoundRect(
                    RectF(0f, 0f, width.toFloat(), height.toFloat()),
                    radii,
                    Path.Direction.CW
                )
            },
            paint
        )
        return bitmap
    }

    override fun equals(other: Any?): Boolean {
        return other is RoundCorner && leftTop == other.leftTop && rightTop == other.rightTop
                && leftBottom == other.leftBottom && rightBottom == other.rightBottom
    }

    override fun hashCode(): Int {
        return ID.hashCode() + leftTop.toBits() + rightTop.toBits() + leftBottom.toBits() + rightBottom.toBits()
    }

    /**
     * Only the ID goes into the disk cache key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }
}
