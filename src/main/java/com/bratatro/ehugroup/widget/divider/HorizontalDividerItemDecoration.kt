/*
 * Reserves size pixels below each row except the adapter's last one and paints a rectangle in the
 * paint's colour into that gap. Builder collects the colour and a pixel height read from a
 * dimension resource, and build() passes both to the private constructor. getItemOffsets makes the
 * room and onDraw fills it, and both skip the same row through isLast.
 */
package com.bratatro.ehugroup.widget.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of the given colour and height under every row of a vertical list but the last.
 */
class HorizontalDividerItemDecoration private constructor(@ColorInt color: Int, private val size: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!isLast(view, parent)) outRect.set(0, 0, 0, size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            // Adding translationY keeps the line under a row while that row is moved by an
            // animation.
            val top = child.bottom + child.translationY
            c.drawRect(child.left.toFloat(), top, child.right.toFloat(), top + size, paint)
        }
    }

    /**
     * A child with no adapter position (-1) counts as last only when there is no adapter or the
     * item count is 0.
     */
    private fun isLast(view: View, parent: RecyclerView) =
        parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1

    class Builder(private val context: Context) {
        private var color = 0
        private var size = 1

        fun color(@ColorInt color: Int) = apply { this.color = color }

        fun sizeResId(@DimenRes sizeId: Int) = apply { size = context.resources.getDimensionPixelSize(sizeId) }

        fun build() = HorizontalDividerItemDecoration(color, size)
    }
}
