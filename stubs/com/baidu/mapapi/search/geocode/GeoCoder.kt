/*
 * Stand-in for the Baidu Map SDK's geocoder (com.baidu.mapapi.search.geocode, not served):
 * reverseGeoCode answers, on the main thread, with the address of the nearest place in the data
 * file places.tsv beside this file (lines "latitude<TAB>longitude<TAB>address"; on the class path
 * through the pom's resources); RESULT_NOT_FOUND when the file holds no place.
 */
package com.baidu.mapapi.search.geocode

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class GeoCoder private constructor() {

    companion object {
        @JvmStatic
        fun newInstance() = GeoCoder()

        private val places: List<Pair<LatLng, String>> by lazy {
            GeoCoder::class.java.getResourceAsStream("places.tsv")?.bufferedReader(Charsets.UTF_8)?.useLines { lines ->
                lines.filter { it.isNotBlank() && !it.startsWith("#") }
                    .map { it.split('\t') }
                    .map { LatLng(it[0].toDouble(), it[1].toDouble()) to it[2] }
                    .toList()
            }.orEmpty()
        }

        /** Great-circle distance in metres. */
        private fun distance(a: LatLng, b: LatLng): Double {
            val dLat = Math.toRadians(b.latitude - a.latitude)
            val dLon = Math.toRadians(b.longitude - a.longitude)
            val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLon / 2).pow(2)
            return 2 * 6371000 * asin(sqrt(h))
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnGetGeoCoderResultListener? = null

    fun setOnGetGeoCodeResultListener(listener: OnGetGeoCoderResultListener?) {
        this.listener = listener
    }

    fun reverseGeoCode(option: ReverseGeoCodeOption): Boolean {
        val location = option.location ?: return false
        val nearest = places.minByOrNull { distance(location, it.first) }
        val result = ReverseGeoCodeResult().apply {
            if (nearest == null) error = SearchResult.ERRORNO.RESULT_NOT_FOUND
            else {
                address = nearest.second
                this.location = location
            }
        }
        handler.post { listener?.onGetReverseGeoCodeResult(result) }
        return true
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        listener = null
    }
}

interface OnGetGeoCoderResultListener {
    fun onGetGeoCodeResult(result: GeoCodeResult?)
    fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?)
}

class ReverseGeoCodeOption {
    internal var location: LatLng? = null

    fun location(location: LatLng) = apply { this.location = location }
}

class ReverseGeoCodeResult : SearchResult() {
    var address: String? = null
    var location: LatLng? = null
}

/** The answer of a forward geocode (address to position), which the app never asks. */
class GeoCodeResult : SearchResult()
