// Stand-in for MagicIndicator (not served): a line at the bottom of the navigator under the
// selected title (as wide as the title, or as its text with MODE_WRAP_CONTENT), moving along
// while the pages scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    var mode = MODE_MATCH_EDGE
    var lineHeight = 3 * context.resources.displayMetrics.density
    var roundRadius = 0f
    private var colors = listOf(0xFF000000.toInt())
    private var positions: List<PositionData> = emptyList()
    private var position = 0
    private var offset = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun setColors(vararg colors: Int) {
        this.colors = colors.toList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val current = positions.getOrNull(position) ?: return
        val next = positions.getOrNull(position + 1) ?: current
        fun left(p: PositionData) = (if (mode == MODE_WRAP_CONTENT) p.contentLeft else p.left).toFloat()
        fun right(p: PositionData) = (if (mode == MODE_WRAP_CONTENT) p.contentRight else p.right).toFloat()
        rect.set(
            left(current) + (left(next) - left(current)) * offset, height - lineHeight,
            right(current) + (right(next) - right(current)) * offset, height.toFloat()
        )
        paint.color = colors[position % colors.size]
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        this.position = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        positions = dataList
        invalidate()
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_WRAP_CONTENT = 1
    }
}
