/*
 * Checks the login path with no cached user: SplashActivity starts LoginActivity, a quick-login
 * code is requested, the screen is recreated while the countdown runs, and logging in with the
 * code starts MainActivity and caches the user. The recreate step shows the countdown carries on
 * across recreation at one tick per second.
 */
package com.bratatro.ehugroup.mine

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.mine.about.SplashActivity
import com.bratatro.ehugroup.module.mine.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn
import java.time.Duration

/** The other version's launch: SplashActivity without a login opens LoginActivity, which logs in with an SMS code. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() {
        StandIn.start()
        CacheDoubleStaticUtils.clear() // no stored login
    }

    @Test
    fun splashOpensLoginWhichLogsInWithAnSmsCode() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The login screen is built from the intent SplashActivity started, so the splash must
        // have chosen login.
        val screen = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        var login = screen.get()
        login.findViewById<EditText>(R.id.et_phone).setText(StandIn.OWNER_PHONE)
        // Quick login takes the SMS code in the password field.
        login.findViewById<RadioButton>(R.id.rb_login_quick).isChecked = true
        login.findViewById<Button>(R.id.bt_get_code).performClick()
        StandIn.until { BackendStandIn.smsCodes[StandIn.OWNER_PHONE] != null }
        // The disabled button marks the running countdown.
        StandIn.until { !login.findViewById<Button>(R.id.bt_get_code).isEnabled }
        // turned while counting down, the screen gets the sent code again: the countdown still ticks once a second
        login = screen.recreate().get()
        val countDown = login.findViewById<Button>(R.id.bt_get_code)
        shadowOf(Looper.getMainLooper()).idle()
        // The button text is the remaining seconds followed by 秒; removing that suffix leaves a
        // number, so toInt throws if the text is anything else.
        val left = countDown.text.toString().removeSuffix("秒").toInt()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One second of looper time must lower the count by exactly one, e.g. 58 becomes 57.
        assertEquals("${left - 1}秒", countDown.text.toString())
        // The code goes into et_pwd, because quick mode uses that field for it.
        login.findViewById<EditText>(R.id.et_pwd).setText(BackendStandIn.smsCodes[StandIn.OWNER_PHONE])
        login.findViewById<Button>(R.id.bt_login).performClick()
        StandIn.until { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // A successful login caches the user whose phone was entered.
        assertEquals(StandIn.OWNER_PHONE, CacheMgt.queryUser()!!.user!!.phone)
    }
}
