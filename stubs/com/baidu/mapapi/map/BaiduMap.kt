/*
 * Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map, not served): the state of a
 * MapView: its status (target, zoom, overlook), overlays (markers), info window and my-location
 * data. setMapStatus applies at once, animateMapStatus on the next main-loop turn; both report to
 * the OnMapStatusChangeListener (start, change, finish).
 */
package com.baidu.mapapi.map

import android.graphics.Point
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.baidu.mapapi.model.LatLng
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.tan

class BaiduMap internal constructor(private val view: MapView) {

    interface OnMapStatusChangeListener {
        fun onMapStatusChangeStart(status: MapStatus?)
        fun onMapStatusChangeStart(status: MapStatus?, reason: Int)
        fun onMapStatusChange(status: MapStatus?)
        fun onMapStatusChangeFinish(status: MapStatus?)
    }

    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    /** Screen positions (pixels in the MapView) of map positions. */
    inner class Projection {
        fun toScreenLocation(position: LatLng?): Point? {
            position ?: return null
            val center = mapStatus.target ?: return null
            val scale = 256 * 2.0.pow(mapStatus.zoom.toDouble())
            return Point(
                (view.width / 2 + (worldX(position) - worldX(center)) * scale).roundToInt(),
                (view.height / 2 + (worldY(position) - worldY(center)) * scale).roundToInt()
            )
        }

        private fun worldX(p: LatLng) = (p.longitude + 180) / 360

        private fun worldY(p: LatLng): Double {
            val lat = Math.toRadians(p.latitude)
            return (1 - ln(tan(lat) + 1 / cos(lat)) / PI) / 2
        }
    }

    internal var options = BaiduMapOptions()
    var mapStatus: MapStatus = MapStatus(LatLng(39.914714, 116.403694), 12f, 0f)
        private set
    val projection = Projection()
    var isMyLocationEnabled = false
    private var myLocationData: MyLocationData? = null
    private val markers = mutableListOf<Marker>()
    private var infoWindow: InfoWindow? = null
    private var statusListener: OnMapStatusChangeListener? = null
    private var loadedCallback: OnMapLoadedCallback? = null
    private var loaded = false

    fun setMapStatus(update: MapStatusUpdate) = changeStatus(update)

    /**
     * The Baidu SDK animates a status change over time with repeated onMapStatusChange calls; here
     * it is one jump with a single onMapStatusChange.
     */
    fun animateMapStatus(update: MapStatusUpdate) {
        view.post { changeStatus(update) }
    }

    private fun changeStatus(update: MapStatusUpdate) {
        statusListener?.onMapStatusChangeStart(mapStatus)
        statusListener?.onMapStatusChangeStart(mapStatus, REASON_DEVELOPER_ANIMATION)
        mapStatus = update.applyTo(mapStatus)
        statusListener?.onMapStatusChange(mapStatus)
        view.requestLayout()
        statusListener?.onMapStatusChangeFinish(mapStatus)
    }

    fun setOnMapStatusChangeListener(listener: OnMapStatusChangeListener?) {
        statusListener = listener
    }

    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback?) {
        loadedCallback = callback
        if (loaded) view.post { callback?.onMapLoaded() }
    }

    internal fun onLoaded() {
        loaded = true
        loadedCallback?.onMapLoaded()
    }

    /**
     * The data is only stored and nothing is drawn, whereas the Baidu SDK shows a location marker
     * when my-location is enabled.
     */
    fun setMyLocationData(data: MyLocationData?) {
        myLocationData = data
    }

    /**
     * Only MarkerOptions are handled: any other OverlayOptions, such as a polyline, throws
     * ClassCastException here, while the Baidu SDK adds those overlays too.
     */
    fun addOverlay(options: OverlayOptions): Overlay {
        val marker = (options as MarkerOptions).toMarker(this, ImageView(view.context))
        markers.add(marker)
        view.addView(marker.view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        return marker
    }

    fun showInfoWindow(window: InfoWindow) {
        hideInfoWindow()
        infoWindow = window
        view.addView(window.view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    fun hideInfoWindow() {
        infoWindow?.let { view.removeView(it.view) }
        infoWindow = null
    }

    internal fun requestLayout() = view.requestLayout()

    /** Puts each marker (bottom centre) and the info window (bottom centre, yOffset) at its point. */
    internal fun placeViews() {
        markers.forEach { place(it.view, it.screenPosition ?: projection.toScreenLocation(it.position), 0) }
        infoWindow?.let { place(it.view, projection.toScreenLocation(it.position), it.yOffset) }
    }

    private fun place(child: View, point: Point?, yOffset: Int) {
        point ?: return
        child.translationX = (point.x - child.measuredWidth / 2).toFloat()
        child.translationY = (point.y + yOffset - child.measuredHeight).toFloat()
    }

    fun clear() {
        hideInfoWindow()
        markers.forEach { it.cancelAnimation(); view.removeView(it.view) }
        markers.clear()
    }

    companion object {
        const val REASON_GESTURE = 1
        const val REASON_API_ANIMATION = 2
        const val REASON_DEVELOPER_ANIMATION = 3
    }
}
