/*
 * Exercises MainActivity after login. It covers switching the bottom tabs, which hides and shows
 * HomeFgt, OrderFgt and MineFgt, and the press-back-twice exit. It also covers the update prompt,
 * which depends on the appLevel of the latestApp record in BackendStandIn.db. The last test
 * follows the prompt's positive button to the installer intent and checks that a non-empty package
 * file was written.
 */
package com.bratatro.ehugroup.module.main

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.home.HomeFgt
import com.bratatro.ehugroup.module.mine.MineFgt
import com.bratatro.ehugroup.module.order.OrderFgt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @Test
    fun tabsShowAndHideAndBackTwiceCloses() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only the three tab fragments are kept, and any other fragment in the manager is ignored.
        val frags = act.supportFragmentManager.fragments.filter { it is HomeFgt || it is OrderFgt || it is MineFgt }
        // A tab counts as shown when it is not hidden, so a single class in the list means the
        // other two were hidden.
        fun shown() = frags.filter { !it.isHidden }.map { it.javaClass }
        assertEquals(listOf(HomeFgt::class.java), shown())
        act.findViewById<RadioButton>(R.id.rb_goods_mgt).performClick()
        assertEquals(listOf(OrderFgt::class.java), shown())
        act.findViewById<RadioButton>(R.id.rb_mine).performClick()
        assertEquals(listOf(MineFgt::class.java), shown())
        // The first back press only shows the back_remind toast, and the second one finishes the
        // activity.
        act.onBackPressed()
        assertEquals(act.getString(R.string.back_remind), ShadowToast.getTextOfLatestToast())
        assertFalse(act.isFinishing)
        act.onBackPressed()
        assertTrue(act.isFinishing)
    }

    @Test
    fun updateCheckOffersByAppLevel() {
        val latest = BackendStandIn.db.getJSONObject("latestApp")
        // For each level the record is changed in place, the recorded dialogs are reset and a new
        // MainActivity is built, so a dialog from an earlier level cannot satisfy the checks.
        for (level in listOf(0, 1, 2)) {
            latest["appLevel"] = level
            ShadowDialog.reset()
            Robolectric.buildActivity(MainActivity::class.java).setup()
            val isUpdate = { d: Dialog? -> d is androidx.appcompat.app.AlertDialog && d.isShowing }
            if (level == 2) {
                // Level 2 must show no update dialog. Because an absence cannot be awaited, the
                // main looper is idled every 50 ms for three seconds before the check.
                val end = System.currentTimeMillis() + 3000
                while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
                assertFalse(ShadowDialog.getShownDialogs().any(isUpdate))
            } else {
                StandIn.until { ShadowDialog.getShownDialogs().any(isUpdate) }
                val dialog = ShadowDialog.getShownDialogs().first(isUpdate)
                // Level 0 is expected to give a cancelable dialog and level 1 a non-cancelable
                // one.
                assertEquals(level == 0, shadowOf(dialog).isCancelable)
            }
        }
    }

    @Test
    fun updateDownloadsTheLatestVersionAndOpensTheInstaller() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.until { ShadowDialog.getShownDialogs().any { it is AlertDialog } }
        (ShadowDialog.getShownDialogs().first { it is AlertDialog } as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var install: Intent? = null
        // The assignment inside the condition keeps the started intent, because
        // nextStartedActivity removes it from the queue.
        StandIn.until { install = shadowOf(act).nextStartedActivity; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The intent's data points to a file path that must already hold bytes.
        assertTrue(File(install!!.data!!.path!!).length() > 0)
    }
}
