/*
 * Drives the password-change screen from start to finish against the backend that StandIn.start
 * sets up. The test requests an SMS code, reads that code back from BackendStandIn.smsCodes and
 * submits a new password. It then checks the login result for both the old and the new password.
 * Login comes first because the screen is expected to open with the logged-in owner's phone
 * already filled in.
 */
package com.bratatro.ehugroup.mine

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.remote.LoginRequest
import com.bratatro.ehugroup.module.mine.password.UpdatePwdAct
import com.bratatro.ehugroup.request.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class UpdatePwdActTest {
    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun smsCodeCountdownNewPasswordThenLogin() {
        StandIn.login()
        // With change_type 1 the phone field is expected to hold StandIn.OWNER_PHONE without any
        // typing.
        val act = Robolectric.buildActivity(UpdatePwdAct::class.java,
            Intent().putExtra("change_type", 1)).setup().get()
        assertEquals(StandIn.OWNER_PHONE, act.findViewById<EditText>(R.id.et_phone).text.toString())
        val send = act.findViewById<TextView>(R.id.btn_send_verify_code)
        send.performClick()
        // The button turning disabled marks the start of the countdown, and its text is then
        // expected to show 59.
        StandIn.until { !send.isEnabled }
        assertTrue(send.text.toString().contains("59"))
        act.findViewById<EditText>(R.id.et_verify_code).setText(BackendStandIn.smsCodes[StandIn.OWNER_PHONE])
        act.findViewById<EditText>(R.id.et_new_pwd).setText("abcdef")
        act.findViewById<TextView>(R.id.btn_submit).performClick()
        StandIn.awaitToast("修改密码成功！")
        assertTrue(act.isFinishing)

        // The old password must now be refused, so its request ends in Status.FAILED, while a
        // login with the new password returns a token.
        val old = LoginRequest(StandIn.OWNER_PHONE, StandIn.OWNER_PASSWORD, null).request()
        assertEquals(Status.FAILED, StandIn.await(old.loadStatus) { StandIn.finished(it) }!!.status)
        assertNotNull(StandIn.login(password = "abcdef").jwtToken)
    }
}
