package com.bratatro.ehugroup.mine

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
import java.io.ByteArrayOutputStream
import java.io.PrintStream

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
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText(StandIn.OWNER_PHONE)
        login.findViewById<RadioButton>(R.id.rb_login_quick).isChecked = true
        // The stand-in "sends" the SMS by printing it; the test reads it as the phone would.
        val sms = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(sms, true))
        try {
            login.findViewById<Button>(R.id.bt_get_code).performClick()
            StandIn.until { "verification code" in sms.toString() }
        } finally {
            System.setOut(out)
        }
        val code = Regex("verification code (\\d+)").find(sms.toString())!!.groupValues[1]
        StandIn.until { !login.findViewById<Button>(R.id.bt_get_code).isEnabled }
        login.findViewById<EditText>(R.id.et_pwd).setText(code)
        login.findViewById<Button>(R.id.bt_login).performClick()
        StandIn.until { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(StandIn.OWNER_PHONE, CacheMgt.queryUser()!!.user!!.phone)
    }
}
