/*
 * Tests AboutAct and ChangeBaseUrlAct: the version label, the rate dialog with no app store
 * installed, the update check that ends in an install intent, and the server switch that stores
 * the new base URL and schedules a relaunch. Robolectric's activity checking is switched on and
 * off so that some starts fail as they would on a device and others are recorded.
 */
package com.bratatro.ehugroup.mine

import android.content.DialogInterface
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.SPUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.module.mine.about.AboutAct
import com.bratatro.ehugroup.module.mine.about.ChangeBaseUrlAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class AboutActTest {
    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun versionRateAndUpdateCheck() {
        // With checkActivities(true), starting an intent that no activity resolves throws, which
        // is the case the rate dialog's confirm hits and turns into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val act = Robolectric.buildActivity(AboutAct::class.java).setup().get()
        assertEquals("版本 1.0.0", act.findViewById<TextView>(R.id.tv_version_code).text.toString())

        act.findViewById<android.view.View>(R.id.ll_evaluate).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        // The toast shown when starting the store intent fails.
        StandIn.awaitToast("没有找到应用商店！")

        act.findViewById<android.view.View>(R.id.ll_check_upgrade).performClick()
        // The update dialog appears after the backend's latest-app answer arrives, so the test
        // polls for it.
        StandIn.until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val text = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        // The dialog message must be the updateDescription held in BackendStandIn.db.
        assertEquals(BackendStandIn.db.getJSONObject("latestApp").getString("updateDescription"), text.toString())
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false) // the device's package installer
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The install intent is recognised by the APK MIME type; polling allows for a download
        // step before it.
        StandIn.until { shadowOf(act).nextStartedActivity?.type == "application/vnd.android.package-archive" }
    }

    @Test
    fun serverSwitchStoresUrlAndRestarts() {
        val act = Robolectric.buildActivity(ChangeBaseUrlAct::class.java).setup().get()
        val url = "http://other.example/api/"
        act.findViewById<EditText>(R.id.et_current).setText(url)
        // A MenuBuilder filled through onCreateOptionsMenu supplies the real menu item, which the
        // test then selects directly.
        val menu = androidx.appcompat.view.menu.MenuBuilder(act).also { act.onCreateOptionsMenu(it) }
        act.onOptionsItemSelected(menu.findItem(R.id.om_menu_custom))
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main-looper work the positive button posts, so the preferences are written
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(url, SPUtils.getInstance().getString(SpKeys.SP_BASE_URL))
        // Switching to a typed URL stores is_release_server as false; the default true makes a
        // missing key fail the test.
        assertFalse(SPUtils.getInstance().getBoolean("is_release_server", true))
        // The relaunch (which ends the process, so the test doesn't run it) waits 500 ms on the main looper.
        val head = ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")
        // Walks the main looper's pending messages through their private next links, starting from
        // the queue head read by reflection.
        val pending = generateSequence(head) { ReflectionHelpers.getField<Message?>(it, "next") }.toList()
        assertTrue(pending.any {
            // A message due 1 to 500 ms from now whose callback class name starts with
            // ChangeBaseUrlAct is the scheduled relaunch; lambdas and inner classes are named with
            // that prefix.
            it.`when` - SystemClock.uptimeMillis() in 1..500 && it.callback.javaClass.name.startsWith(ChangeBaseUrlAct::class.java.name)
        })
    }
}
