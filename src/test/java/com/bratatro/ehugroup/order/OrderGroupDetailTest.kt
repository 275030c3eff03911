/*
 * Opens OrderGroupDetailAct for group order 9002 through its fatherId extra. It checks both the
 * OrderGroupDetailAdapter items and the summary views around the list. The adapter is expected to
 * hold a type 0 item first, then the goods item. Money fields are shown with a ¥ prefix and two
 * decimals.
 */
package com.bratatro.ehugroup.order

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.OrderGoods
import com.bratatro.ehugroup.module.order.all.OrderGroupDetailAct
import com.bratatro.ehugroup.module.order.all.OrderGroupDetailAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrderGroupDetailTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /** A group order's buyer, sub-orders under their delivery date, and totals. */
    @Test
    fun groupOrderWithSubOrdersAndTotals() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderGroupDetailAct::class.java).putExtra("fatherId", 9002L)
        val act = Robolectric.buildActivity(OrderGroupDetailAct::class.java, intent).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.rv_order_detail)
        val adapter = list.adapter as OrderGroupDetailAdapter
        // The list holds two items in all: a type 0 item and an OrderGoods item.
        StandIn.until { adapter.data.size == 2 }
        assertEquals(0, adapter.data[0].itemType)
        assertEquals("Milk 1L x6", (adapter.data[1].data as OrderGoods).goodsName)
        fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
        assertEquals("昵称：Anna", text(R.id.tv_user_name))
        assertEquals("¥39.00", text(R.id.tv_total_price)) // paid 36.00 + red packet 3.00
        assertEquals("¥36.00", text(R.id.tv_pay))
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tv_reduce_money).visibility)
        assertEquals("订单编号：F20240002", text(R.id.tv_order_no))
    }
}
