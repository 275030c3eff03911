/*
 * Hosts ChangePwdFgt in modify mode for a logged-in owner: the phone field is filled and locked, a
 * code is requested and read back from BackendStandIn.smsCodes, and submitting a new password
 * stores its MD5 for the first user and finishes the host.
 */
package com.bratatro.ehugroup.mine

import com.bratatro.ehugroup.FgtHost
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.EncryptUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.mine.password.ChangePwdFgt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendStandIn

/** The other version's password change: the logged-in phone gets an SMS code, the new password is stored. */
@RunWith(RobolectricTestRunner::class)
class ChangePwdFgtTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @Test
    fun changesThePasswordWithAnSmsCode() {
        val fgt = FgtHost.start(ChangePwdFgt.getInstance(ChangePwdFgt.CHANGE_TYPE_MODIFY))
        val v = fgt.requireView()
        val phone = v.findViewById<EditText>(R.id.et_phone)
        // In modify mode the phone comes from the login and cannot be edited.
        assertEquals(StandIn.OWNER_PHONE, phone.text.toString())
        assertFalse(phone.isEnabled)

        val send = v.findViewById<View>(R.id.btn_send_verify_code)
        send.performClick()
        // The code's presence in smsCodes shows the request reached the backend; the disabled
        // button shows the countdown has begun.
        StandIn.until { BackendStandIn.smsCodes[StandIn.OWNER_PHONE] != null && !send.isEnabled } // code sent, countdown runs
        v.findViewById<EditText>(R.id.et_verify_code).setText(BackendStandIn.smsCodes[StandIn.OWNER_PHONE])
        v.findViewById<EditText>(R.id.et_new_pwd).setText("abc12345")
        v.findViewById<View>(R.id.btn_submit).performClick()
        StandIn.awaitToast("修改密码成功！")
        StandIn.until { fgt.requireActivity().isFinishing } // popped, the last fragment of its host
        val owner = BackendStandIn.db.getJSONArray("users").getJSONObject(0)
        // EncryptUtils gives MD5 as uppercase hex, so the stored value is uppercased before
        // comparing and the case of its hex digits doesn't matter.
        assertEquals(EncryptUtils.encryptMD5ToString("abc12345"), owner.getString("passWord").uppercase())
    }
}
