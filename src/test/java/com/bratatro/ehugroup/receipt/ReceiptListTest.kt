/*
 * Robolectric tests of ReceiptListAct, which lists the goods arriving today with their counts.
 * setUp copies one order so that two goods arrive; the tests then tick a row, check the tick in a
 * second activity, switch to the no-picture list, report a shortage through dialogs and filter by
 * supplier. Dialogs are looked up by a view id they contain, and what the shortage commit sent is
 * read from BackendStandIn.db afterwards.
 */
package com.bratatro.ehugroup.receipt

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.ReceiptList
import com.bratatro.ehugroup.module.receipt.ReceiptListAct
import com.bratatro.ehugroup.module.receipt.ReceiptListApt
import com.bratatro.ehugroup.module.receipt.ReceiptListNoPicApt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class ReceiptListTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        // Today's arrivals: Butter x2 (Dairy Co, seed) and Apples x3 (Green Farm, added here).
        val orders = BackendStandIn.db.getJSONArray("orders")
        val butter = orders.map { it as JSONObject }.first { it.getIntValue("orderId") == 9015 }
        // The copy starts from all of order 9015's fields and changes only orderId, goodsId and
        // buyCount, leaving order 9015 itself as it was.
        orders.add(JSONObject(LinkedHashMap(butter)).fluentPut("orderId", 9201).fluentPut("goodsId", 1).fluentPut("buyCount", 3))
    }

    private fun open() = Robolectric.buildActivity(ReceiptListAct::class.java).setup().get()
    private fun row(list: RecyclerView, i: Int): View {
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }
    /** The showing dialog holding the view id (progress dialogs come and go meanwhile). */
    private fun dialog(id: Int): android.app.Dialog {
        StandIn.until { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        // If several showing dialogs hold the id, the last one shown is taken.
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
    }

    /** Today's arrivals with counts, ticks kept for the day, no-picture view, shortage report, supplier filter. */
    @Test
    fun arrivalsTicksShortageAndSupplier() {
        val first = open()
        val list = first.findViewById<RecyclerView>(R.id.recycler_view)
        val pics = list.adapter as ReceiptListApt
        StandIn.until { pics.data.size == 2 }
        // Two kinds, 2 + 3 = 5 pieces.
        assertEquals("共2种，5件", first.findViewById<TextView>(R.id.tv_total).text.toString())
        // Row 0 is therefore Apples, the row ticked below.
        assertEquals(listOf("Apples 2kg", "Butter 250g"), pics.data.map { it.goodsName })
        row(list, 0).performClick()
        assertTrue(pics.data[0].checkStatus)

        // A fresh activity must show the tick made in the first one, so ticks outlive the screen;
        // the Butter row was never ticked.
        val act = open()
        val adapter = act.findViewById<RecyclerView>(R.id.recycler_view).adapter as ReceiptListApt
        StandIn.until { adapter.data.size == 2 }
        assertTrue(adapter.data[0].checkStatus)
        assertFalse(adapter.data[1].checkStatus)

        act.findViewById<CompoundButton>(R.id.tb_toggle_mode).performClick()
        assertEquals(View.GONE, act.findViewById<View>(R.id.refresh_layout).visibility)
        val noPicList = act.findViewById<RecyclerView>(R.id.recycler_view_no_pic)
        // One type-1 row precedes each type-2 goods row, so two goods give 1, 2, 1, 2, and
        // position 1 is the Apples row (goods 1 in the lacks checked below).
        assertEquals(listOf(1, 2, 1, 2), (noPicList.adapter as ReceiptListNoPicApt).data.map { it.itemType })
        row(noPicList, 1).performClick()
        // 1 piece of the 3 Apples is reported missing.
        val lack = dialog(R.id.et_lake)
        lack.findViewById<EditText>(R.id.et_lake).setText("1")
        lack.findViewById<View>(R.id.tv_confirm).performClick()
        act.findViewById<View>(R.id.btn_commit).performClick()
        // btn_commit opens a confirmation dialog holding the shortage summary.
        val confirm = dialog(R.id.tv_content)
        assertEquals("缺货确认", confirm.findViewById<TextView>(R.id.tv_title).text.toString())
        // One kind short, one piece in all, from the single entry made above.
        assertEquals("缺货1种，共1件。", confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        confirm.findViewById<View>(R.id.tv_confirm).performClick()
        StandIn.awaitToast("提交成功")
        val lacks = BackendStandIn.db.getJSONArray("lacks").map { it as JSONObject }.associate { it.getIntValue("goodsId") to it.getIntValue("lackCount") }
        // Both arrived goods are sent: goods 1 lacking 1, and goods 12, never edited, lacking 0.
        assertEquals(mapOf(1 to 1, 12 to 0), lacks)

        act.findViewById<View>(R.id.tv_switch).performClick()
        // tv_switch opens a dialog with its own recycler_view of suppliers; its row 1 is expected
        // to be Green Farm.
        row(dialog(R.id.recycler_view).findViewById(R.id.recycler_view), 1).performClick()
        StandIn.until { act.findViewById<TextView>(R.id.tv_name).text == "Green Farm" && adapter.data.size == 1 }
        // The filter leaves Apples only: one kind of 3 pieces.
        assertEquals("共1种，3件", act.findViewById<TextView>(R.id.tv_total).text.toString())
    }

    /** A shortage above the arrived count is refused and the row keeps its count. */
    @Test
    fun shortageAboveArrivalRefused() {
        val act = open()
        StandIn.until { (act.findViewById<RecyclerView>(R.id.recycler_view).adapter as ReceiptListApt).data.size == 2 }
        act.findViewById<CompoundButton>(R.id.tb_toggle_mode).performClick()
        val noPicList = act.findViewById<RecyclerView>(R.id.recycler_view_no_pic)
        row(noPicList, 1).performClick()
        val lack = dialog(R.id.et_lake)
        lack.findViewById<EditText>(R.id.et_lake).setText("9") // 3 arrived
        // The error shows while typing, before confirm is pressed.
        assertEquals(View.VISIBLE, lack.findViewById<View>(R.id.tv_error).visibility)
        lack.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirm with the error showing leaves the dialog open.
        assertTrue(lack.isShowing)
        assertEquals(0, ((noPicList.adapter as ReceiptListNoPicApt).data[1].data as ReceiptList).lackCount)
    }
}
