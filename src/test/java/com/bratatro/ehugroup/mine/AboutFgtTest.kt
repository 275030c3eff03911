/*
 * Hosts AboutFgt through FgtHost and checks two actions: the terms entry opens
 * SimpleTitleWebActivity with a title and content fetched from the server, and the update check
 * shows an AlertDialog with the update text from the server.
 */
package com.bratatro.ehugroup.mine

import com.bratatro.ehugroup.FgtHost
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.base.SimpleTitleWebActivity
import com.bratatro.ehugroup.module.mine.about.AboutFgt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The other version's About: terms of service from the server, and the update check. */
@RunWith(RobolectricTestRunner::class)
class AboutFgtTest {
    @Before
    fun setUp() = StandIn.start()

    @Test
    fun showsTheTermsOfServiceAndChecksForUpdates() {
        // FgtHost.start returns the fragment once it is attached and has a view.
        val fgt = FgtHost.start(AboutFgt.getInstance())
        val v = fgt.requireView()
        val host = shadowOf(fgt.requireActivity())
        v.findViewById<View>(R.id.ll_terms_of_service).performClick()
        // The terms content is loaded before the page starts, so the test waits for the started
        // intent.
        StandIn.until { host.peekNextStartedActivity() != null }
        host.nextStartedActivity.let {
            assertEquals(SimpleTitleWebActivity::class.java.name, it.component?.className)
            assertEquals("服务条款", it.getStringExtra("title"))
            // The content extra must contain the expected terms heading, showing it came from the
            // server's text.
            assertTrue(it.getStringExtra("content")!!.contains("自提点服务说明"))
        }

        v.findViewById<View>(R.id.ll_check_upgrade).performClick()
        StandIn.until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // the stand-in's newer version (2.1.0) with its update log
        assertEquals("Faster pickup search", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
