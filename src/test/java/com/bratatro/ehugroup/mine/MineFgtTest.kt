/*
 * Opens MainActivity as a logged-in user, switches to the mine tab and walks its rows in one test:
 * store name, QR-code dialog, help page, service dial and logout. Each step's outcome is read
 * either from ShadowDialog's latest dialog or from the next intent the activity started. The last
 * wait checks that logout also clears the cached login info.
 */
package com.bratatro.ehugroup.mine

import android.content.Intent
import android.widget.TextView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.mine.login.LoginAct
import com.bratatro.ehugroup.base.SimpleTitleWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MineFgtTest {
    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun headerQrHelpServiceAndLogout() {
        val info = StandIn.login()
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<android.view.View>(R.id.rb_mine).performClick()
        // The tab's views exist only after the click is handled, so the test polls until the store
        // name view can be found.
        StandIn.until { act.findViewById<TextView>(R.id.tv_store_name) != null }
        assertEquals(info.store?.communityName, act.findViewById<TextView>(R.id.tv_store_name).text.toString())

        act.findViewById<android.view.View>(R.id.tv_qrcode).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_code))
        ShadowDialog.getLatestDialog().dismiss()

        val shadow = shadowOf(act)
        // This drains every intent started so far, so the next nextStartedActivity read belongs to
        // the help click alone.
        while (shadow.nextStartedActivity != null) Unit
        act.findViewById<android.view.View>(R.id.ll_help).performClick()
        shadow.nextStartedActivity.let {
            assertEquals(SimpleTitleWebActivity::class.java.name, it.component?.className)
            assertEquals(Constants.HELP_URL, it.getStringExtra("url"))
        }

        act.findViewById<android.view.View>(R.id.ll_server).performClick()
        // The service row first shows a confirmation dialog, and only its confirm button starts
        // the dial intent.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        shadow.nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:400-0123-456", it.data.toString())
        }

        act.findViewById<android.view.View>(R.id.ll_login_out).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        shadow.nextStartedActivity.let {
            assertEquals(LoginAct::class.java.name, it.component?.className)
            // The flags are compared for equality, so any extra flag on the login intent fails the
            // assertion.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, it.flags)
        }
        // Clearing the cached login info is awaited rather than asserted at once.
        StandIn.until { CacheMgt.queryLoginInfo() == null }
    }
}
