/*
 * Stand-in for the Baidu Map SDK's BaiduMapOptions (com.baidu.mapapi.map, not served): the
 * controls and gestures of a MapView. The stand-in view has none of them, so they are only kept.
 */
package com.baidu.mapapi.map

class BaiduMapOptions {
    private val enabled = mutableMapOf<String, Boolean>()

    fun compassEnabled(enabled: Boolean) = apply { this.enabled["compass"] = enabled }
    fun rotateGesturesEnabled(enabled: Boolean) = apply { this.enabled["rotate"] = enabled }
    fun scrollGesturesEnabled(enabled: Boolean) = apply { this.enabled["scroll"] = enabled }
    fun overlookingGesturesEnabled(enabled: Boolean) = apply { this.enabled["overlooking"] = enabled }
    fun zoomControlsEnabled(enabled: Boolean) = apply { this.enabled["zoomControls"] = enabled }
    fun zoomGesturesEnabled(enabled: Boolean) = apply { this.enabled["zoom"] = enabled }
    fun scaleControlEnabled(enabled: Boolean) = apply { this.enabled["scaleControl"] = enabled }
}
