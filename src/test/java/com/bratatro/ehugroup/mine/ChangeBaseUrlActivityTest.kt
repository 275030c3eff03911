/*
 * Checks ChangeBaseUrlActivity: the field starts with the stored base URL, and confirming a custom
 * host saves the typed value under SP_BASE_URL and starts SplashActivity after a delay.
 */
package com.bratatro.ehugroup.mine

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.SPUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.module.mine.about.ChangeBaseUrlActivity
import com.bratatro.ehugroup.module.mine.about.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** ChangeBaseUrlActivity stores a typed host as the app's base_url and restarts from SplashActivity. */
@RunWith(RobolectricTestRunner::class)
class ChangeBaseUrlActivityTest {
    @Before
    fun setUp() = StandIn.start()

    @Test
    fun customHostIsStoredAndTheAppRestarts() {
        val stored = SPUtils.getInstance().getString(SpKeys.SP_BASE_URL)
        val activity = Robolectric.buildActivity(ChangeBaseUrlActivity::class.java).setup().get()
        val field = activity.findViewById<EditText>(R.id.et_current)
        // The field is filled from the stored base URL.
        assertEquals(stored, field.text.toString())
        val typed = stored.replace("127.0.0.1", "localhost")
        field.setText(typed)
        // The item has only a title and no id; the custom-host dialog is expected to open from it.
        activity.onOptionsItemSelected(RoboMenuItem().apply { title = "自定义" })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Advancing the clock 600 ms lets a delayed restart run along with the preference write.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(typed, SPUtils.getInstance().getString(SpKeys.SP_BASE_URL))
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
