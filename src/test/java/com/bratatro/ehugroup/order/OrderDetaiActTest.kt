/*
 * Covers OrderDetaiAct for single orders read from BackendStandIn.db. It checks how each status is
 * shown and the return actions on an order with a pending return. Refusing goes through a confirm
 * dialog and writes returnApplyStatus 5. Agreeing either opens ReturnReasonAct or, on a type 2
 * order, asks for a refund amount, writes status 4 with refundAmount and shows a follow-up dialog.
 * The tests change order records in the db directly.
 */
package com.bratatro.ehugroup.order

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonAct
import com.bratatro.ehugroup.module.order.all.OrderDetaiAct
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class OrderDetaiActTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /**
     * The order id is passed as a Long extra named orderId.
     */
    private fun open(id: Long) = Robolectric.buildActivity(OrderDetaiAct::class.java,
        Intent(RuntimeEnvironment.getApplication(), OrderDetaiAct::class.java).putExtra("orderId", id)).setup().get()
    private fun OrderDetaiAct.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Returns the stored object itself, so a test can both change it and read what the screen's
     * requests wrote into it.
     */
    private fun order(id: Int) = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }.first { it.getIntValue("orderId") == id }
    /**
     * The newest dialog is the one the last tap opened, and this check waits for it to be showing.
     */
    private fun dialogShowing() = StandIn.until { ShadowDialog.getLatestDialog()?.isShowing == true }

    /** An order by status; a pending return is sent on to the reason screen, or refused. */
    @Test
    fun orderByStatusAndReturnRefusedOrSentOn() {
        val paid = open(9002)
        // Order 9002 is paid and awaiting pickup, so it shows the reduction line but not the
        // refuse and agree buttons.
        StandIn.until { paid.text(R.id.tv_order_status) == "待取货" }
        assertEquals("Milk 1L x6", paid.text(R.id.tv_goods_name))
        assertEquals("提货人：Anna  13911110001", paid.text(R.id.tv_user_phone))
        assertEquals(View.VISIBLE, paid.findViewById<View>(R.id.tv_reduce_money).visibility)
        assertEquals(View.GONE, paid.findViewById<View>(R.id.ll_refuse_or_agree).visibility)

        val act = open(9009)
        StandIn.until { act.text(R.id.tv_order_status) == "已取货" }
        assertEquals("已申请退货，平台审核中", act.text(R.id.tv_order_status_des))
        // On 9009, agree opens ReturnReasonAct while the screen stays open, so refuse can still be
        // tried on the same activity.
        act.findViewById<View>(R.id.tv_agree).performClick()
        StandIn.until { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(ReturnReasonAct::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        act.findViewById<View>(R.id.tv_refuse).performClick()
        dialogShowing()
        assertEquals("拒绝本次退货申请？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        StandIn.until { act.text(R.id.tv_order_status_des) == "退货申请未通过" }
        // The refusal is stored as returnApplyStatus 5, and the buttons are hidden.
        assertEquals(5, order(9009).getIntValue("returnApplyStatus"))
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_refuse_or_agree).visibility)
    }

    /** A return on a type 2 order is agreed with a refund amount, which must lie in (0, paid]. */
    @Test
    fun returnAgreedWithAnAmountInRange() {
        // Marks 9001 as return pending and as type 2, so agree asks for an amount instead of
        // opening the reason screen.
        order(9001).fluentPut("returnApplyStatus", 1).fluentPut("orderType", 2) // paid 39.80
        val act = open(9001)
        StandIn.until { act.findViewById<View>(R.id.ll_refuse_or_agree).visibility == View.VISIBLE }
        act.findViewById<View>(R.id.tv_agree).performClick()
        dialogShowing()
        val dlg = ShadowDialog.getLatestDialog()
        // 40 is above the 39.80 paid, so the error line shows, and confirming leaves the return at
        // status 1.
        dlg.findViewById<EditText>(R.id.et_refund).setText("40")
        assertEquals(View.VISIBLE, dlg.findViewById<View>(R.id.tv_error).visibility)
        dlg.findViewById<View>(R.id.tv_confirm).performClick()
        StandIn.until { true }
        assertEquals(1, order(9001).getIntValue("returnApplyStatus"))
        // 12.5 lies in range, so the record moves to status 4 with refundAmount 12.5. The amount
        // is later shown with two decimals as ¥12.50.
        dlg.findViewById<EditText>(R.id.et_refund).setText("12.5")
        dlg.findViewById<View>(R.id.tv_confirm).performClick()
        StandIn.until { order(9001).getIntValue("returnApplyStatus") == 4 }
        assertEquals(12.5, order(9001).getDoubleValue("refundAmount"), 0.001)
        // A second dialog follows the refund, and only the prefix of its text is checked before it
        // is confirmed.
        StandIn.until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.startsWith("请收回退货商品") == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        StandIn.until { act.text(R.id.tv_order_status) == "已退货" }
        assertEquals("¥12.50", act.text(R.id.tv_refund_value))
    }

    /** A return handled meanwhile (code 10005) shows the server's message and reloads the order. */
    @Test
    fun returnHandledMeanwhileReloads() {
        val act = open(9009)
        StandIn.until { act.findViewById<View>(R.id.ll_refuse_or_agree).visibility == View.VISIBLE }
        // The record changes after the screen has loaded it, so the screen still offers refuse
        // based on the old state.
        order(9009)["returnApplyStatus"] = 2 // the buyer gave up the return
        act.findViewById<View>(R.id.tv_refuse).performClick()
        dialogShowing()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        StandIn.awaitToast("退货申请状态已变化")
        // After the reload the new status is shown and the buttons are hidden.
        StandIn.until { act.text(R.id.tv_order_status_des) == "已放弃退货" }
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_refuse_or_agree).visibility)
    }
}
