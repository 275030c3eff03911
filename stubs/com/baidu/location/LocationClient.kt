/*
 * Stand-in for the Baidu Location SDK (com.baidu.location, not served): LocationClient,
 * LocationClientOption, BDLocation and BDAbstractLocationListener. The positioning is a device:
 * once started, the client reports (on the main thread) the location set in the settings, on
 * start and on each requestLocation; with none set there is no fix and nothing is reported.
 * Settings (Java system properties, read at call time):
 *   stub.location  "latitude,longitude" in degrees, e.g. "39.914714,116.403694"
 */
package com.baidu.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class LocationClient(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<BDAbstractLocationListener>()
    private var option = LocationClientOption()
    private var started = false

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    fun setLocOption(option: LocationClientOption) {
        this.option = option
    }

    fun start() {
        started = true
        requestLocation()
    }

    fun stop() {
        started = false
        handler.removeCallbacksAndMessages(null)
    }

    fun requestLocation() {
        if (!started) return
        val (lat, lon) = System.getProperty("stub.location")?.split(',')?.map { it.trim().toDouble() } ?: return
        val location = BDLocation(lat, lon)
        handler.post { listeners.toList().forEach { it.onReceiveLocation(location) } }
    }
}

class LocationClientOption {
    var isOpenGps = false
    private var needAddress = false

    fun setIsNeedAddress(need: Boolean) {
        needAddress = need
    }
}

class BDLocation(val latitude: Double, val longitude: Double)

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}
