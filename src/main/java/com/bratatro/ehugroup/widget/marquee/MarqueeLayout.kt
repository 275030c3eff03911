package com.bratatro.ehugroup.widget.marquee

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewAnimator

/**
 * Shows the items of its adapter one at a time, each scrolling up out of view as the next comes
 * in, every 3 seconds, from the last back to the first.
 */
class MarqueeLayout(context: Context, attrs: AttributeSet? = null) : ViewAnimator(context, attrs) {

    private val next = object : Runnable {
        override fun run() {
            showNext()
            postDelayed(this, INTERVAL)
        }
    }

    init {
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    private fun slide(fromY: Float, toY: Float) = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
    ).apply { duration = 500 }

    /** Replaces the shown items with the adapter's. */
    fun setAdapter(adapter: MarqueeLayoutAdapter<*>) {
        removeCallbacks(next)
        removeAllViews()
        for (i in 0 until adapter.count) {
            addView(adapter.getView(i, null, this))
        }
    }

    /** Starts cycling; a single item stays still. */
    fun start() {
        removeCallbacks(next)
        if (childCount > 1) postDelayed(next, INTERVAL)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(next)
    }

    private companion object {
        const val INTERVAL = 3000L
    }
}
