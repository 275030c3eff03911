/*
 * Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map, not served): a plain view, no
 * tiles. It keeps the map status, markers and info window (BaiduMap) and shows markers and the
 * info window as child views at their screen positions (Web Mercator around the status target).
 * The map counts as loaded once the view is first laid out.
 */
package com.baidu.mapapi.map

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView : FrameLayout {

    val map: BaiduMap = BaiduMap(this)
    private var loaded = false

    constructor(context: Context, options: BaiduMapOptions?) : super(context) {
        map.options = options ?: BaiduMapOptions()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        setBackgroundColor(Color.rgb(0xE6, 0xEE, 0xDC))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        map.placeViews()
        if (!loaded && width > 0) {
            loaded = true
            post { map.onLoaded() }
        }
    }

    /** Rendering follows the host's lifecycle; there is no rendering to resume or pause here. */
    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {
        map.clear()
    }
}
