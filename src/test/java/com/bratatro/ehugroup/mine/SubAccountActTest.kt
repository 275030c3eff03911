/*
 * Tests SubAccountAct and AddSubAccountAct against the backend, where the logged-in store starts
 * with one sub-account. The first test adds an account through the add screen's result, then
 * resets the first row's password and proves it by logging in with it, then deletes that row. The
 * second checks the phone and password rules on the add screen and in the reset dialog, and that
 * both reject the input without closing. rowView is shared by both tests and waits for a row to be
 * bound before reading it.
 */
package com.bratatro.ehugroup.mine

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.mine.subaccount.AddSubAccountAct
import com.bratatro.ehugroup.module.mine.subaccount.SubAccountAct
import com.bratatro.ehugroup.module.mine.subaccount.SubAccountAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubAccountActTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /**
     * Rows are bound after layout, so right after a data change the holder can still be null; the
     * helper polls until it exists.
     */
    private fun rowView(list: RecyclerView, pos: Int, id: Int): TextView {
        StandIn.until { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
    }

    @Test
    fun listAddResetDelete() {
        val act = Robolectric.buildActivity(SubAccountAct::class.java).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        StandIn.until { (list.adapter as SubAccountAdapter).data.size == 1 }
        assertEquals("13800000002", rowView(list, 0, R.id.tv_phone).text.toString())

        shadowOf(act).clickMenuItem(R.id.om_menu_add)
        val forResult = shadowOf(act).nextStartedActivityForResult
        val add = Robolectric.buildActivity(AddSubAccountAct::class.java, forResult.intent).setup().get()
        add.findViewById<EditText>(R.id.et_phone).setText("13800000009")
        add.findViewById<EditText>(R.id.et_password).setText("112233")
        add.findViewById<TextView>(R.id.tv_confirm).performClick()
        StandIn.until { add.isFinishing }
        // The add screen's result code is passed back with no data, and that result alone must
        // make the list reload to two rows.
        shadowOf(act).receiveResult(forResult.intent, shadowOf(add).resultCode, null)
        StandIn.until { (list.adapter as SubAccountAdapter).data.size == 2 }

        // Row 0 is still the original account after the add, as the delete below confirms by
        // leaving only the added one.
        rowView(list, 0, R.id.tv_reset_password).performClick()
        val dlg = ShadowDialog.getLatestDialog()
        dlg.findViewById<EditText>(R.id.et_password).setText("778899")
        dlg.findViewById<TextView>(R.id.tv_confirm).performClick()
        StandIn.awaitToast("修改密码成功！")
        // A login as the sub-account with the new password must return a token; the plain login()
        // after it switches back to the default user for the delete.
        assertNotNull(StandIn.login("13800000002", "778899").jwtToken)
        StandIn.login()

        rowView(list, 0, R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        // Deleting row 0 removes the original account, so the added account moves up to row 0.
        StandIn.until { (list.adapter as SubAccountAdapter).data.size == 1 }
        assertEquals("13800000009", rowView(list, 0, R.id.tv_phone).text.toString())
    }

    @Test
    fun addAndResetRulesKeepBadInput() {
        val add = Robolectric.buildActivity(AddSubAccountAct::class.java).setup().get()
        val phone = add.findViewById<EditText>(R.id.et_phone)
        val password = add.findViewById<EditText>(R.id.et_password)
        // A 7-digit phone must be rejected with input_11_phone set as the field's error.
        phone.setText("1380000")
        add.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals(add.getString(R.string.input_11_phone), phone.error?.toString())
        phone.setText("13800000009")
        // With a valid phone, a 5-digit password must be rejected with input_6_8_number, and the
        // screen must stay open.
        password.setText("12345")
        add.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals(add.getString(R.string.input_6_8_number), password.error?.toString())
        assertFalse(add.isFinishing)

        val act = Robolectric.buildActivity(SubAccountAct::class.java).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        StandIn.until { (list.adapter as SubAccountAdapter).data.size == 1 }
        rowView(list, 0, R.id.tv_reset_password).performClick()
        val dlg = ShadowDialog.getLatestDialog()
        dlg.findViewById<EditText>(R.id.et_password).setText("12345")
        dlg.findViewById<TextView>(R.id.tv_confirm).performClick()
        // The reset dialog reports the same rule as a toast instead of a field error and stays
        // showing.
        StandIn.awaitToast(act.getString(R.string.input_6_8_number))
        assertEquals(true, dlg.isShowing)
    }
}
