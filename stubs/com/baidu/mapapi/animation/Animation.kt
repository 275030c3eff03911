/*
 * Stand-in for the Baidu Map SDK's marker animations (com.baidu.mapapi.animation, not served):
 * Animation (duration, repeats, listener) and Transformation (moves a Marker through screen
 * points); Marker.startAnimation plays them.
 */
package com.baidu.mapapi.animation

import android.graphics.Point

abstract class Animation {
    enum class RepeatMode { RESTART, REVERSE }

    interface AnimationListener {
        fun onAnimationStart()
        fun onAnimationEnd()
        fun onAnimationCancel()
        fun onAnimationRepeat()
    }

    internal var durationMs = 0L
    internal var mode = RepeatMode.RESTART
    internal var repeats = 0
    internal var animListener: AnimationListener? = null

    fun setDuration(duration: Long) {
        durationMs = duration
    }

    fun setRepeatMode(mode: RepeatMode) {
        this.mode = mode
    }

    fun setRepeatCount(count: Int) {
        repeats = count
    }

    fun setAnimationListener(listener: AnimationListener?) {
        animListener = listener
    }
}

class Transformation(vararg points: Point) : Animation() {
    internal val points: List<Point> = points.toList()
}
