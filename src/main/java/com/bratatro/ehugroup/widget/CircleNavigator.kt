package com.bratatro.ehugroup.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/**
 * A row of dots for a MagicIndicator, one per page, centred; the selected page's dot is drawn in
 * selectedCircleColor, the others in normalCircleColor. A tap on a dot reports its index.
 */
class CircleNavigator(context: Context) : View(context), IPagerNavigator {
    private var circleCount = 0
    var circleSpacing = 0
    var radius = 0
    var normalCircleColor = 0
    var selectedCircleColor = 0
    private var currentIndex = 0
    private var circleClickListener: ((Int) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setCircleCount(count: Int) {
        circleCount = count
        invalidate()
    }

    fun setCircleClickListener(listener: (index: Int) -> Unit) {
        circleClickListener = listener
    }

    // x of the first dot's centre: the row of dots is centred in the view
    private fun startX() = (width - (circleCount * 2 * radius + (circleCount - 1) * circleSpacing)) / 2f + radius

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until circleCount) {
            paint.color = if (i == currentIndex) selectedCircleColor else normalCircleColor
            canvas.drawCircle(startX() + i * (2 * radius + circleSpacing), height / 2f, radius.toFloat(), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && circleCount > 0) {
            val index = ((event.x - startX() + radius + circleSpacing / 2f) / (2 * radius + circleSpacing)).toInt()
            if (index in 0 until circleCount) circleClickListener?.invoke(index)
        }
        return circleClickListener != null
    }

    override fun onPageSelected(position: Int) {
        currentIndex = position
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onAttachToMagicIndicator() {}

    override fun onDetachFromMagicIndicator() {}

    override fun notifyDataSetChanged() = invalidate()
}
