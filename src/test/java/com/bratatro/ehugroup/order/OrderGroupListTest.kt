/*
 * Drives OrderGroupListAct over the orders in BackendStandIn.db. It checks the summary with last
 * week's daily average and the order history grouped under month header items. It also checks
 * pull-to-refresh, which reloads from the first page, and filtering by a date range picked in a
 * panel that a month header opens. Expected values are computed from the same db records, so they
 * follow whatever the seed holds.
 */
package com.bratatro.ehugroup.order

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.OrderGroupSimpleInfo
import com.bratatro.ehugroup.module.order.all.OrderGroupListAct
import com.bratatro.ehugroup.module.order.all.OrderGroupListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendStandIn
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

@RunWith(RobolectricTestRunner::class)
class OrderGroupListTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /** Weekly averages, history under month headers, pull-to-refresh from page 1, a date range. */
    @Test
    fun averagesHistoryRefreshAndDateRange() {
        val act = Robolectric.buildActivity(OrderGroupListAct::class.java).setup().get()
        fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
        val list = act.findViewById<RecyclerView>(R.id.rv_order_all)
        val adapter = list.adapter as OrderGroupListAdapter
        StandIn.until { adapter.data.isNotEmpty() }
        // last week (Monday to Sunday): the pieces sold per day, to two decimals
        val monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Last week runs by payTime from 7 × 86,400,000 ms before this week's Monday up to, but
        // not including, that Monday. The average rounds to two decimals: 10 pieces give 1000 / 7
        // = 142.86, which rounds to 143 and shows as 1.43.
        val sold = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }
            .filter { it.getLongValue("payTime") in monday - 7 * 86_400_000L until monday }.sumOf { it.getIntValue("buyCount") }
        assertEquals("上周日均销量：" + Math.round(sold * 100.0 / 7) / 100.0, text(R.id.tv_last_weekend_sell))
        assertTrue(text(R.id.tv_current_avg).endsWith("每天0点更新"))
        // Orders are sorted newest first by createTime. distinct keeps each month where it first
        // appears, which matches the order of the header items.
        val orders = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }.sortedByDescending { it.getLongValue("createTime") }
        val months = orders.map { SimpleDateFormat("yyyy-MM").format(Date(it.getLongValue("createTime"))) }.distinct()
        assertEquals(months, adapter.data.filter { it.itemType == 1 }.map { it.itemInfo })
        // Each order is one item, plus one header item per month.
        assertEquals(orders.size + months.size, adapter.data.size)

        // A new order shows after a pull, which starts again from the first page.
        val newest = JSONObject(LinkedHashMap(orders[0])).fluentPut("orderId", 9300).fluentPut("createTime", orders[0].getLongValue("createTime") + 1)
        // The copy's createTime is one millisecond after the newest order. It therefore sorts
        // first, stays in the same month and lands right after the first header, at index 1.
        BackendStandIn.db.getJSONArray("orders").add(newest)
        val refresh = act.findViewById<SmartRefreshLayout>(R.id.sl_refresh)
        // autoRefresh returns whether a refresh started, and that result serves as the condition.
        StandIn.until { refresh.autoRefresh() }
        StandIn.until { (adapter.data[1].itemInfo as? OrderGroupSimpleInfo)?.fid == 9300L }
        // There is one more order and still the same number of headers.
        assertEquals(orders.size + 1 + months.size, adapter.data.size)

        // A month header opens the range panel; today to today leaves today's two orders.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Position 0 is a month header, and its month label opens ll_chose_date.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_order_month).performClick()
        val panel = act.findViewById<View>(R.id.ll_chose_date)
        assertEquals(View.VISIBLE, panel.visibility)
        // Each end of the range opens a picker that is accepted with its 确定 button, which leaves
        // today's date.
        for (end in listOf(R.id.tv_start_time, R.id.tv_end_time)) {
            act.findViewById<View>(end).performClick()
            StandIn.find(act.window.decorView, "确定")!!.performClick()
        }
        act.findViewById<View>(R.id.tv_search).performClick()
        // Three items remain: one month header and the two orders created today, 9004 and 9300.
        StandIn.until { adapter.data.size == 3 }
        assertEquals(View.GONE, panel.visibility)
        assertEquals(setOf(9004L, 9300L), adapter.data.mapNotNull { (it.itemInfo as? OrderGroupSimpleInfo)?.fid }.toSet())
    }

    /** A search needs both ends of the range. */
    @Test
    fun searchWithoutARangeIsRefused() {
        val act = Robolectric.buildActivity(OrderGroupListAct::class.java).setup().get()
        // Searching with no range picked only shows a toast.
        act.findViewById<View>(R.id.tv_search).performClick()
        StandIn.awaitToast("请选择一个时间段")
    }
}
