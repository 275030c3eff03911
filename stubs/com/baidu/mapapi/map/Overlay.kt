/*
 * Stand-in for the Baidu Map SDK's overlays (com.baidu.mapapi.map, not served): OverlayOptions /
 * Overlay, MarkerOptions / Marker (a marker is shown by MapView as an image at its position, or at a
 * fixed screen point), BitmapDescriptor(Factory) (a drawable resource), InfoWindow (a view above a
 * position) and MyLocationData.
 */
package com.baidu.mapapi.map

import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.baidu.mapapi.animation.Animation
import com.baidu.mapapi.animation.Transformation
import com.baidu.mapapi.model.LatLng

abstract class OverlayOptions

abstract class Overlay

class BitmapDescriptor internal constructor(internal var resId: Int) {
    fun recycle() {
        resId = 0
    }
}

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resId: Int) = BitmapDescriptor(resId)
}

class MarkerOptions : OverlayOptions() {
    private var position: LatLng? = null
    private var icon: BitmapDescriptor? = null
    private var perspective = false
    private var screenPosition: Point? = null

    fun position(position: LatLng?) = apply { this.position = position }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
    fun perspective(perspective: Boolean) = apply { this.perspective = perspective }
    fun fixedScreenPosition(point: Point?) = apply { screenPosition = point }

    internal fun toMarker(map: BaiduMap, view: ImageView): Marker {
        icon?.let { if (it.resId != 0) view.setImageResource(it.resId) }
        return Marker(map, view, position, screenPosition)
    }
}

/** A marker; its Transformation animation moves it through screen points, evenly over the duration. */
class Marker internal constructor(
    private val map: BaiduMap,
    internal val view: ImageView,
    internal val position: LatLng?,
    internal var screenPosition: Point?
) : Overlay() {
    private var animation: Animation? = null
    private var running = false
    private val handler = Handler(Looper.getMainLooper())

    fun setAnimation(animation: Animation?) {
        this.animation = animation
    }

    fun startAnimation() {
        val anim = animation ?: return
        handler.removeCallbacksAndMessages(null)
        val points = (anim as? Transformation)?.points.orEmpty()
        val runs = anim.repeats + 1
        running = true
        anim.animListener?.onAnimationStart()
        for (run in 0 until runs) {
            if (run > 0) handler.postDelayed({ anim.animListener?.onAnimationRepeat() }, run * anim.durationMs)
            // RESTART plays the points in order each time, REVERSE plays every second run backwards
            val order = if (anim.mode == Animation.RepeatMode.REVERSE && run % 2 == 1) points.reversed() else points
            order.forEachIndexed { i, point ->
                val at = run * anim.durationMs + if (order.size > 1) i * anim.durationMs / (order.size - 1) else 0
                handler.postDelayed({ screenPosition = point; map.requestLayout() }, at)
            }
        }
        handler.postDelayed({ running = false; anim.animListener?.onAnimationEnd() }, runs * anim.durationMs)
    }

    fun cancelAnimation() {
        handler.removeCallbacksAndMessages(null)
        if (running) animation?.animListener?.onAnimationCancel()
        running = false
    }
}

class InfoWindow(internal val view: View, internal val position: LatLng?, internal val yOffset: Int)

class MyLocationData private constructor(val latitude: Double, val longitude: Double) {
    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0

        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        fun build() = MyLocationData(latitude, longitude)
    }
}
