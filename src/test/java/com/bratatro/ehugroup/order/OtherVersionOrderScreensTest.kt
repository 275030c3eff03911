/*
 * Robolectric tests that open each order-side fragment inside a FgtHost, wait through
 * StandIn.until for its list adapter to fill, then check bound texts and that tapping a row adds
 * the expected detail fragment with the right arguments. Expected counts, totals and dates are
 * computed from the orders in BackendStandIn.db, so they follow whatever that data holds; the
 * group detail and goods tests use fixed ids and texts instead. The helpers lay a list out before
 * reaching its view holders, since rows are only bound once the RecyclerView has been measured and
 * laid out.
 */
package com.bratatro.ehugroup.order

import com.bratatro.ehugroup.FgtHost
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.data.model.OrderGoods
import com.bratatro.ehugroup.data.model.OrderMultiple
import com.bratatro.ehugroup.module.order.all.OrderAllFgt
import com.bratatro.ehugroup.module.order.all.OrderDetailFgt
import com.bratatro.ehugroup.module.order.all.OrderGroupDetailFgt
import com.bratatro.ehugroup.module.order.all.OrderGroupListFgt
import com.bratatro.ehugroup.module.order.goods.OrderGoodsDetailFgt
import com.bratatro.ehugroup.module.receipt.ReceiptListFgt
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendStandIn

/** The other version's order-side fragments, each started in its own host. */
@RunWith(RobolectricTestRunner::class)
class OtherVersionOrderScreensTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /**
     * A getter, not a stored value, so each access reads BackendStandIn.db again and sees changes
     * made during a test.
     */
    private val orders get() = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }
    /**
     * Distinct "yyyy-MM" keys, newest first; for example three orders spread over two months give
     * two keys, which is the number of month summary rows a list should hold.
     */
    private val months get() = orders.sortedByDescending { it.getLongValue("createTime") }
        .map { SimpleDateFormat("yyyy-MM").format(Date(it.getLongValue("createTime"))) }.distinct()

    private fun list(host: FgtHost, id: Int) = host.findViewById<RecyclerView>(id)
    private fun adapter(host: FgtHost, id: Int) = list(host, id).adapter as BaseQuickAdapter<*, *>
    private fun tapRow(host: FgtHost, id: Int, position: Int) {
        val list = list(host, id)
        // Without measure and layout no row is bound, findViewHolderForAdapterPosition returns
        // null and the !! throws; the 6000-pixel height leaves room for the rows the tests tap.
        list.measure(0, 0); list.layout(0, 0, 1080, 6000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        StandIn.until { true }
    }
    private fun text(host: FgtHost, id: Int) = host.findViewById<TextView>(id).text.toString()

    /** OrderAllFgt: orders under their month summaries; an order opens its detail. */
    @Test
    fun orderAllListsOrdersByMonth() {
        val host = FgtHost.open(OrderAllFgt::class.java)
        val adapter = adapter(host, R.id.rv_order_all)
        // Each month adds one summary row ahead of its orders, so five orders over two months
        // would make seven rows; the wait ends only when every row is present.
        StandIn.until { adapter.data.size == orders.size + months.size }
        val rows = adapter.data.map { it as OrderMultiple }
        // itemType 1 marks a month summary; order rows carry type 2, as orderGroupListShowsHistory
        // counts them.
        assertEquals(months.size, rows.count { it.itemType == 1 })
        // the newest month's summary and its newest order, as the stand-in's orders give them
        val newest = orders.maxByOrNull { it.getLongValue("createTime") }!!
        val month = orders.filter { SimpleDateFormat("yyyy-MM").format(Date(it.getLongValue("createTime"))) == months[0] }
        val list = list(host, R.id.rv_order_all).apply { measure(0, 0); layout(0, 0, 1080, 6000) }
        fun row(pos: Int, id: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id).text.toString()
        // Row 0 is the newest month's summary, whose total is the paymentAmount sum of that
        // month's orders, and row 1 its newest order, because months run newest first and each
        // summary precedes its orders.
        assertEquals(MoneyTextUtil.getMoneyText(month.sumOf { it.getDoubleValue("paymentAmount") }), row(0, R.id.tv_all_money))
        assertEquals(SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(Date(newest.getLongValue("createTime"))), row(1, R.id.tv_time))
        assertEquals("佣金 " + MoneyTextUtil.getText(newest.getDoubleValue("serviceAmount")), row(1, R.id.tv_income_money))

        // a range from today to today leaves today's order
        for (end in listOf(R.id.tv_start_time, R.id.tv_end_time)) {
            // Each click opens a date picker and 确定 confirms it unchanged, setting both ends to
            // today.
            host.findViewById<View>(end).performClick()
            StandIn.find(host.window.decorView, "确定")!!.performClick()
        }
        host.findViewById<View>(R.id.tv_search).performClick()
        // Two rows remain: today's month summary and today's order, which must also be the newest
        // order, since the tap on row 1 is checked against newest.
        StandIn.until { adapter.data.size == 2 }
        tapRow(host, R.id.rv_order_all, 1)
        val detail = host.findFragment(OrderDetailFgt::class.java)
        assertNotNull(detail)
        assertEquals(newest.getLongValue("orderId"), detail!!.arguments!!.getLong("orderId"))
    }

    /** OrderGroupListFgt: the order history under month headers; an order opens the group order. */
    @Test
    fun orderGroupListShowsHistory() {
        val host = FgtHost.open(OrderGroupListFgt::class.java)
        val adapter = adapter(host, R.id.rv_order_all)
        StandIn.until { adapter.data.size == orders.size + months.size }
        // A summary row's itemInfo holds its "yyyy-MM" key, so the headers must equal months in
        // the same order.
        assertEquals(months, adapter.data.map { it as OrderMultiple }.filter { it.itemType == 1 }.map { it.itemInfo })
        // "all" starts selected; a tap sorts to the orders waiting for pickup (status 2)
        host.findViewById<android.view.View>(R.id.iv_sort_all).performClick()
        // Only order rows (itemType 2) are compared with the pickup orders, so month headers left
        // in the sorted list do not affect the count.
        StandIn.until { adapter.data.count { (it as OrderMultiple).itemType == 2 } == orders.count { it.getIntValue("status") == 2 } }
        tapRow(host, R.id.rv_order_all, 1)
        assertNotNull(host.findFragment(OrderGroupDetailFgt::class.java))
    }

    /** OrderGroupDetailFgt: a group order's buyer, sub-orders and totals. */
    @Test
    fun orderGroupDetailShowsTotals() {
        // Group order 9002 is the one whose buyer Anna, goods and totals the assertions below
        // name; its list holds two entries with the goods at index 1.
        val host = FgtHost.open(OrderGroupDetailFgt::class.java, Bundle().apply { putLong("fatherId", 9002) })
        val adapter = adapter(host, R.id.rv_order_detail)
        StandIn.until { adapter.data.size == 2 }
        assertEquals("Milk 1L x6", ((adapter.data[1] as com.bratatro.ehugroup.data.model.MultiItemData).data as OrderGoods).goodsName)
        assertEquals("昵称：Anna", text(host, R.id.tv_user_name))
        assertEquals("¥39.00", text(host, R.id.tv_total_price))
        assertEquals("¥36.00", text(host, R.id.tv_pay))
    }

    /** OrderGoodsDetailFgt: a goods' buyers; a buyer's order opens its detail. */
    @Test
    fun orderGoodsDetailListsBuyers() {
        val args = Bundle().apply { putParcelable("goods", Goods(goodsId = 1, goodsName = "Apples 2kg")); putInt("goodsStatus", 1) }
        val host = FgtHost.open(OrderGoodsDetailFgt::class.java, args)
        val adapter = adapter(host, R.id.rv_order_user)
        StandIn.until { adapter.data.isNotEmpty() }
        assertEquals(orders.count { it.getIntValue("goodsId") == 1 }, adapter.data.size)
        assertEquals("Apples 2kg", text(host, R.id.tv_goods_name))
        tapRow(host, R.id.rv_order_user, 0)
        // The buyer row at position 0 opens order 9001.
        assertEquals(9001L, host.findFragment(OrderDetailFgt::class.java)!!.arguments!!.getLong("orderId"))
    }

    /** ReceiptListFgt: today's arrivals with their counts. */
    @Test
    fun receiptListShowsTodaysArrivals() {
        val host = FgtHost.open(ReceiptListFgt::class.java)
        val adapter = adapter(host, R.id.recycler_view)
        StandIn.until { adapter.data.size == 1 } // seed: Butter x2 arrives today
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.tv_total).visibility)
        // Polled separately from the list size and matched by its ending, so text before 共1种，2件
        // and a total set after the rows arrive are both allowed.
        StandIn.until { text(host, R.id.tv_total).endsWith("共1种，2件") }
    }
}
