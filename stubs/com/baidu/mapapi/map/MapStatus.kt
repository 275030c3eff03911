/*
 * Stand-in for the Baidu Map SDK's MapStatus, MapStatusUpdate and MapStatusUpdateFactory
 * (com.baidu.mapapi.map, not served): where the map looks (target, zoom, overlook). An update
 * changes what its status sets and keeps the rest.
 */
package com.baidu.mapapi.map

import com.baidu.mapapi.model.LatLng

class MapStatus internal constructor(
    @JvmField val target: LatLng?,
    @JvmField val zoom: Float,
    @JvmField val overlook: Float
) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = Float.NaN
        private var overlook = Float.NaN

        fun target(target: LatLng?) = apply { this.target = target }
        fun zoom(zoom: Float) = apply { this.zoom = zoom }
        fun overlook(overlook: Float) = apply { this.overlook = overlook }
        fun build() = MapStatus(target, zoom, overlook)
    }
}

class MapStatusUpdate internal constructor(private val status: MapStatus) {
    internal fun applyTo(current: MapStatus) = MapStatus(
        status.target ?: current.target,
        if (status.zoom.isNaN()) current.zoom else status.zoom,
        if (status.overlook.isNaN()) current.overlook else status.overlook
    )
}

object MapStatusUpdateFactory {
    @JvmStatic
    fun newMapStatus(status: MapStatus) = MapStatusUpdate(status)
}
