/*
 * Opens OrderDetailActivity with an orderId extra and waits for the order's status text. It then
 * agrees to the return pending on order 9009. Agreeing goes through an AlertDialog whose negative
 * button confirms. Afterwards the screen shows the returned state, with the stored returnOperTime
 * formatted as the return time.
 */
package com.bratatro.ehugroup.order

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.order.OrderDetailActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn

/** OrderDetailActivity loads OrderDetailFgt for the order in its Intent and shows its state. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    private fun open(orderId: Long) = Robolectric.buildActivity(OrderDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("orderId", orderId)).setup().get()

    @Test
    fun showsTheOrderOfItsIntentAndAgreesToItsReturn() {
        // Each open builds its own activity, and the first one only needs to reach its status
        // text.
        val activity = open(9001L)
        // Seed order 9001 is paid and waits for pickup.
        StandIn.until { activity.findViewById<TextView>(R.id.tv_order_status)?.text == "待取货" }

        // 9009 has a return pending: agreeing returns it and shows when
        val returning = open(9009L)
        // Only the prefix of the status text is matched.
        StandIn.until { returning.findViewById<TextView>(R.id.tv_order_status)?.text?.startsWith("已取货") == true }
        returning.findViewById<TextView>(R.id.tv_agree).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        StandIn.until { returning.findViewById<TextView>(R.id.tv_order_status)?.text == "已退货" }
        assertEquals(View.GONE, returning.findViewById<View>(R.id.ll_refuse_or_agree).visibility)
        // The expected time comes from the returnOperTime written into the stored order, formatted
        // with two spaces between the date and the time.
        val agreed = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }.first { it.getIntValue("orderId") == 9009 }
        assertEquals("退货时间：" + SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(Date(agreed.getLongValue("returnOperTime"))),
            returning.findViewById<TextView>(R.id.tv_return_over_time).text.toString())
    }
}
