/*
 * Hosts the payout fragments through FgtHost after a fresh start and an owner login. WithdrawFgt
 * is checked for the payee nickname, its records list and the payee form that opens from it.
 * WithdrawListFgt is checked for the status, amount and period text of its rows. Both screens are
 * expected to list the same two seeded records, with the 120.5 record first.
 */
package com.bratatro.ehugroup.mine

import com.bratatro.ehugroup.FgtHost
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.mine.withdraw.ReceiptInfoFgt
import com.bratatro.ehugroup.module.mine.withdraw.WithdrawAdapter
import com.bratatro.ehugroup.module.mine.withdraw.WithdrawFgt
import com.bratatro.ehugroup.module.mine.withdraw.WithdrawListFgt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import standin.backend.BackendStandIn

/** The other version's payout screens: WithdrawFgt (payee and records) and WithdrawListFgt (records). */
@RunWith(RobolectricTestRunner::class)
class WithdrawFgtTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /**
     * Reads the rows straight from the WithdrawAdapter behind the screen's recycler_view, so a
     * check sees loaded data before any row is laid out.
     */
    private fun rows(v: View) = (v.findViewById<RecyclerView>(R.id.recycler_view).adapter as WithdrawAdapter).data

    @Test
    fun withdrawShowsThePayeeAndRecordsAndOpensThePayeeScreen() {
        val fgt = FgtHost.start(WithdrawFgt.getInstance())
        val v = fgt.requireView()
        // The condition covers both the payee nickname and the two records, so none of the checks
        // below runs on half-loaded data.
        StandIn.until { v.findViewById<TextView>(R.id.tv_wx_nickname).text == "LinMei" && rows(v).size == 2 }
        // With a payee bound, the bind prompt is hidden.
        assertEquals(View.GONE, v.findViewById<View>(R.id.tv_bind_wx).visibility)
        // the seed's commission payouts (type 1), newest first
        assertEquals(listOf(120.5, 88.0), rows(v).map { it.amount })

        v.findViewById<View>(R.id.tv_wx_nickname).performClick()
        // Tapping the nickname adds ReceiptInfoFgt to the parent fragment manager, and its view
        // must exist before the form can be read.
        StandIn.until { (fgt.parentFragmentManager.fragments.last() as? ReceiptInfoFgt)?.view != null }
        val payee = fgt.parentFragmentManager.fragments.last().requireView()
        // The ID card field is filled in from the stored payee.
        assertEquals("440300199001011234", payee.findViewById<EditText>(R.id.et_id_card_no).text.toString())
    }

    @Test
    fun withdrawListListsThePayouts() {
        val v = FgtHost.start(WithdrawListFgt.getInstance()).requireView()
        val list = v.findViewById<RecyclerView>(R.id.recycler_view)
        // Both the adapter data and two laid-out children are required, because getChildAt reads
        // views, not data.
        StandIn.until { rows(v).size == 2 && list.childCount >= 2 }
        val first = list.getChildAt(0)
        assertEquals("审核中", first.findViewById<TextView>(R.id.tv_withdraw_status).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.tv_withdraw_amount).text.contains("120.5"))
        val period = BackendStandIn.db.getJSONArray("rewards").getJSONObject(0)
        val md = SimpleDateFormat("MM-dd")
        assertTrue(period.getLongValue("beginTime") < period.getLongValue("endTime")) // a period, not the epoch twice
        // The expected text joins the MM-dd dates of the first reward's begin and end with 至 and
        // adds 佣金 at the end. For example, a begin on March 1 and an end on March 7 gives
        // 03-01至03-07佣金.
        assertEquals(md.format(Date(period.getLongValue("beginTime"))) + "至" + md.format(Date(period.getLongValue("endTime"))) + "佣金",
            first.findViewById<TextView>(R.id.tv_withdraw_duration).text.toString())
    }
}
