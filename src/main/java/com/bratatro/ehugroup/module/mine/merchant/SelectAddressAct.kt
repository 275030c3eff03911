/*
 * Lets the user pick a point on a Baidu map and returns it to the calling activity as a LatLng
 * result. The map opens either at the point passed in or at the device location, which the
 * location client reports once the location permission is granted. A pin is fixed at the screen
 * centre, so moving the map changes the chosen point. When a move finishes, the pin bounces and
 * the new centre is reverse-geocoded into an address bubble. The confirm menu item returns the
 * last stored centre in targetLatlng.
 */
package com.bratatro.ehugroup.module.mine.merchant

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.animation.Animation
import com.baidu.mapapi.animation.Transformation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.lxj.xpopup.XPopup
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import kotlinx.android.synthetic.main.act_select_address.*

class SelectAddressAct : BaseActivity() {

    companion object {
        const val EXTRAS_LAT_LON = "lat_lon"

        /**
         * Passing no loc stores a null extra, and initView then falls back to asking for the
         * location permission.
         */
        fun startForResult(activity: BaseActivity, requestCode: Int, loc: LatLng? = null) {
            activity.startActivityForResult(Intent(activity, SelectAddressAct::class.java).apply {
                putExtra(EXTRAS_LAT_LON, loc)
            }, requestCode)
        }
    }

    // Last point shown as the blue location dot, either passed in or reported by the location
    // client. The my-location button pans back to it.
    private var currentLocation: LatLng? = null
    private val locClient by lazy { LocationClient(this) }
    private val geoCoder by lazy { GeoCoder.newInstance() }
    private var locData: MyLocationData? = null
    private var marker: Marker? = null
    private var llMarker: LatLng? = null
    private val markerRes by lazy { BitmapDescriptorFactory.fromResource(R.drawable.loc_pin) }
    // The point that is returned: it is set by showLocPoint and updated to the map centre each
    // time a map move finishes.
    private var targetLatlng: LatLng? = null
    // Screen pixel position of the pin, known only after the map has loaded. Until then
    // getTransformationPoint returns null.
    private var mScreenCenterPoint: Point? = null
    private var geoCodeResult: ReverseGeoCodeResult? = null

    override fun getLayoutRes() = R.layout.act_select_address

    override fun initView() {
        initToolbar("选择地址")
        initMap()
        // If no location is known yet, the button asks the client for a fresh fix instead, and the
        // listener from initMap then centres the map.
        iv_my_location.setOnClickListener {
            if (currentLocation != null) {
                map_view?.map?.animateMapStatus(
                    MapStatusUpdateFactory.newMapStatus(
                        MapStatus.Builder()
                            .overlook(0f)
                            .zoom(16f)
                            .target(currentLocation).build()

                    )
                )
            } else locClient.requestLocation()
        }
        // A missing extra, or one with a latitude or longitude of exactly 0.0, counts as no
        // location, so the device location is requested instead.
        intent.getParcelableExtra<LatLng>(EXTRAS_LAT_LON).run {
            if (this == null || latitude == 0.0 || longitude == 0.0)
                requestPermission()
            else
                showLocPoint(latitude, longitude)
        }
    }

    private fun initMap() {
        locClient.run {
            registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(loc: BDLocation?) {
                    // The map_view check skips updates that arrive after the view is gone, since
                    // location callbacks can come later than the activity itself.
                    loc ?: return
                    map_view ?: return
                    showLocPoint(loc.latitude, loc.longitude)
                }
            })
        }
        map_view?.map?.run {
            isMyLocationEnabled = true
            setOnMapLoadedCallback {
                map_view?.map?.mapStatus?.run {
                    // the marker stays pinned to the screen center while the map moves
                    llMarker = map_view?.map?.mapStatus?.target
                    mScreenCenterPoint = map_view?.map?.projection?.toScreenLocation(llMarker)
                    marker = map_view?.map?.addOverlay(
                        MarkerOptions()
                            .position(llMarker)
                            .icon(markerRes)
                            .perspective(true)
                            .fixedScreenPosition(mScreenCenterPoint)
                    ) as Marker?
                }
            }
            setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
                override fun onMapStatusChangeStart(status: MapStatus?) {
                    // Hides the address bubble as soon as a drag or zoom begins, so an address
                    // from the old centre never stays on screen.
                    map_view?.map?.hideInfoWindow()
                }

                override fun onMapStatusChangeStart(status: MapStatus?, reason: Int) {}

                // This is the only place that starts the address lookup. The bounce animation's
                // end callback calls reverseGeoCode, so no lookup follows a move made before the
                // map has loaded.
                override fun onMapStatusChangeFinish(status: MapStatus?) {
                    targetLatlng = status?.target
                    marker?.setAnimation(getTransformationPoint())
                    marker?.startAnimation()
                }

                override fun onMapStatusChange(status: MapStatus?) {
                }
            })
        }
        // The client is configured here but only started in requestPermission's granted branch, so
        // no fix arrives until the permission is granted.
        locClient.run {
            val op = LocationClientOption()
            op.isOpenGps = true
            op.setIsNeedAddress(true)
            setLocOption(op)
        }
    }

    // Moves the blue dot and the camera to the given point at zoom 16 with a flat view, and resets
    // the chosen point to it.
    private fun showLocPoint(lat: Double, lon: Double) {
        locData = MyLocationData.Builder()
            .latitude(lat)
            .longitude(lon)
            .build()
        map_view?.map?.setMyLocationData(locData)
        currentLocation = LatLng(lat, lon)
        targetLatlng = currentLocation
        map_view?.map?.animateMapStatus(
            MapStatusUpdateFactory.newMapStatus(
                MapStatus.Builder()
                    .target(currentLocation)
                    .zoom(16f)
                    .overlook(0f)
                    .build()
            )
        )
    }

    // Each call registers a new listener on the shared geocoder, replacing the previous one, and
    // then starts an asynchronous request for latLng.
    private fun reverseGeoCode(latLng: LatLng) {
        geoCoder.run {
            // go to reverse geocode
            this.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                    // show in infowindow
                    result?.address ?: return ToastUtils.showShort("没有检索到结果")
                    if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                        ToastUtils.showShort("没有检索到结果")
                        return
                    }
                    geoCodeResult = result
                    val location = TextView(this@SelectAddressAct).apply {
                        setBackgroundResource(R.drawable.bubble)
                        gravity = Gravity.CENTER
                        text = geoCodeResult?.address.toString()
                    }
                    // The bubble is anchored at targetLatlng as it is when the reply arrives, not
                    // at the requested latLng. The -8dp offset lifts it slightly above that point.
                    val mInfoWindow: InfoWindow =
                        InfoWindow(location, targetLatlng, -SizeUtils.dp2px(8f));
                    map_view?.map?.showInfoWindow(mInfoWindow);
                }

                override fun onGetGeoCodeResult(result: GeoCodeResult?) {}
            })
            this.reverseGeoCode(ReverseGeoCodeOption().location(latLng))
        }
    }

    // bounces the marker up by 100px and back, then geocodes the new target
    private fun getTransformationPoint(): Animation? {
        if (mScreenCenterPoint != null) {
            var centerPoint = mScreenCenterPoint
            // With a centre of (540, 960) the pin moves through (540, 960), (540, 860), (540,
            // 960): up 100px and back within the 500 ms duration.
            val animation = Transformation(
                *arrayOf(
                    centerPoint!!,
                    Point(centerPoint.x, centerPoint.y - 100),
                    centerPoint,
                )
            )
            animation.apply {
                setDuration(500)
                setRepeatMode(
                    Animation.RepeatMode.RESTART)
                // A repeat count of 0 plays the bounce once, so onAnimationEnd triggers exactly
                // one geocode per finished move.
                setRepeatCount(0)
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd() {
                        targetLatlng?.let { reverseGeoCode(it) }
                    }

                    override fun onAnimationRepeat() {}

                    override fun onAnimationStart() {}

                    override fun onAnimationCancel() {}
                })
            }
            return animation
        }
        return null
    }

    private fun requestPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.LOCATION)
            .onGranted {
                // Starting the client begins the location updates that reach the listener
                // registered in initMap.
                locClient.start()
            }
            .onDenied {
                // If the user has permanently denied the permission, a dialog offers to open the
                // app's permission settings. For an ordinary denial only a toast is shown, and the
                // map stays where it is.
                if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                    XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .asConfirm(null, "请授予必需的定位权限，去设置？") {
                            AndPermission.with(this).runtime().setting().start(0)
                        }
                        .bindLayout(R.layout.dlg_with_two_btn)
                        .show()
                } else {
                    ToastUtils.showShort("请授予必需的相机和存储读写权限！")
                }
            }.start()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_confirm, menu)
        return true
    }

    // Any menu item confirms. targetLatlng is returned even when it is still null, for example if
    // no location was ever obtained.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXTRAS_LAT_LON, targetLatlng)
        })
        finish()
        return true
    }

    override fun onResume() {
        // MapView needs the activity lifecycle forwarded to it. It is resumed before super here
        // and paused before super below.
        map_view.onResume()
        super.onResume()
    }

    override fun onPause() {
        map_view.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Stops location updates and geocoding first, so no callback reaches the map after it is
        // destroyed. The pin bitmap is released only after the marker's animation has been
        // cancelled.
        locClient.stop()
        geoCoder.destroy()
        marker?.cancelAnimation()
        markerRes?.recycle()
        map_view?.onDestroy()
        super.onDestroy()
    }

}
