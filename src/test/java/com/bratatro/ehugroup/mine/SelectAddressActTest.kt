/*
 * Opens SelectAddressAct with a starting LatLng under lat_lon and waits for the map to add its
 * centre marker. It then moves the map centre to a new target at zoom 16 and waits until a
 * TextView child of the MapView shows the geocoded address. Confirming through the menu must
 * finish the activity and return the new centre under lat_lon.
 */
package com.bratatro.ehugroup.mine

import android.content.Intent
import android.widget.TextView
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.mine.merchant.SelectAddressAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectAddressActTest {
    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun mapCentreIsGeocodedAndReturned() {
        val act = Robolectric.buildActivity(SelectAddressAct::class.java,
            Intent().putExtra("lat_lon", LatLng(39.914714, 116.403694))).setup().get()
        val map = act.findViewById<MapView>(R.id.map_view)
        StandIn.until { map.childCount > 0 } // the centre marker, once the map has loaded
        val target = LatLng(39.9834, 116.3229)
        // Only the map status is changed; the address the test waits for next must follow from
        // this new centre.
        map.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(target).zoom(16f).build()))
        StandIn.until {
            (0 until map.childCount).any { (map.getChildAt(it) as? TextView)?.text == "北京市海淀区中关村大街" }
        }
        shadowOf(act).clickMenuItem(R.id.om_menu_confirm)
        assertTrue(act.isFinishing)
        val back = shadowOf(act).resultIntent.getParcelableExtra<LatLng>("lat_lon")!!
        // The returned point must equal the target within 1e-9, so it is the centre that was set,
        // not the starting point.
        assertEquals(target.latitude, back.latitude, 1e-9)
        assertEquals(target.longitude, back.longitude, 1e-9)
    }
}
