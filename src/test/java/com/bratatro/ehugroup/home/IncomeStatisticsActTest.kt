/*
 * Exercises the income statistics screen and its per-day order detail screen under Robolectric,
 * against the orders array in BackendStandIn.db. setUp clones a delivered order onto thirty older
 * pickup days, so the day list needs a second page. The first test builds its expected day keys
 * from the same array. It then checks the first page and scrolls in the rest, checks refunds and
 * the cash menu, and opens a day's order lines by clicking a day and again through the date
 * picker. The second test adds thirty more orders to one day, so that day's detail list must page.
 */
package com.bratatro.ehugroup.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.IncomeMonth
import com.bratatro.ehugroup.module.income.IncomeListAdapter
import com.bratatro.ehugroup.module.income.IncomeStatisticsAct
import com.bratatro.ehugroup.module.income.detail.GoodsOrderDetailAct
import com.bratatro.ehugroup.module.income.detail.GoodsOrderDetailApt
import com.bratatro.ehugroup.module.mine.withdraw.RewardAct
import java.text.SimpleDateFormat
import java.util.Date
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class IncomeStatisticsActTest {
    /**
     * A getter, so each access returns the application Robolectric created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Day keys take the form YYYY-MM-DD, so substring(0, 7) gives the year and month shown on a
     * month row and substring(8) gives the day shown on a day row.
     */
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd")
    /** Picked-up orders, and those picked up and then returned (status 7). */
    private val delivered get() = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }
        .filter { it.getIntValue("status") == 3 || it.getIntValue("status") == 7 }

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        // 30 more pickup days, 100 days back and earlier, so the statistics have a second page
        val orders = BackendStandIn.db.getJSONArray("orders")
        // The clones copy this order's status, so they also pass the delivered filter.
        val model = delivered.first()
        for (i in 0 until 30) orders.add(model.clone().apply {
            // Each clone needs its own orderId, here 9100 to 9129.
            put("orderId", 9100 + i)
            // 86_400_000 ms is one day, so i = 0 lands 100 days back and i = 29 lands 129 days
            // back, giving thirty distinct pickup days.
            put("completeTime", System.currentTimeMillis() - (100L + i) * 86_400_000L)
        })
    }

    /**
     * findViewHolderForAdapterPosition returns null until the position is laid out, so this
     * scrolls, waits for the holder, then returns its item view.
     */
    private fun RecyclerView.row(pos: Int): View {
        scrollToPosition(pos)
        StandIn.until { findViewHolderForAdapterPosition(pos) != null }
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun monthsAndDaysPageOnScrollADayOpensItsOrderLinesForAnyDateAndTheMenuOpensRewards() {
        // setup() takes the activity through create, start and resume, so the first load has
        // begun.
        val act = Robolectric.buildActivity(IncomeStatisticsAct::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rv_income_list)
        val adapter = rv.adapter as IncomeListAdapter
        // Several orders can share a pickup day, so the keys are de-duplicated and then sorted
        // newest first, the order the list must show.
        val days = delivered.map { dayFormat.format(Date(it.getLongValue("completeTime"))) }.distinct().sortedDescending()
        StandIn.until { adapter.data.isNotEmpty() }
        // Items with multiItemType 2 are day rows. The first page holds 30 of them, fewer than
        // days.size because setUp added thirty extra days.
        assertEquals(30, adapter.data.count { it.multiItemType == 2 })
        // Position 0 is the month row of the newest day, and position 1 is that day's row.
        assertEquals(days[0].substring(0, 7), rv.row(0).text(R.id.tv_time_month))
        val day = rv.row(1)
        assertEquals(days[0].substring(8), day.text(R.id.tv_time_day))
        // the next page when the list is scrolled to its end
        StandIn.until { rv.scrollToPosition(adapter.itemCount - 1); adapter.data.count { it.multiItemType == 2 } == days.size }
        assertEquals(days, adapter.data.filter { it.multiItemType == 2 }.map { (it.itemInfo as IncomeMonth).completeDay })
        // the seed's returned order 9012 (refund 16.50) on its day, no refund on the first day
        val returned = delivered.first { it.getIntValue("orderId") == 9012 }
        val returnDay = dayFormat.format(Date(returned.getLongValue("completeTime")))
        // Finds the adapter position of the return day's row; row() then scrolls to it even if it
        // is off screen.
        val returnRow = adapter.data.indexOfFirst { (it.itemInfo as? IncomeMonth)?.completeDay == returnDay }
        // This list shows the refund as "16.5", while the detail line below shows "16.50".
        assertEquals("16.5", rv.row(returnRow).text(R.id.tv_refund))
        assertEquals("0", rv.row(1).text(R.id.tv_refund))

        // the menu opens the payouts on the income tab
        shadowOf(act).clickMenuItem(R.id.menu_cash)
        // nextStartedActivity removes the intent it returns, so the later call at the day click
        // gets the detail intent, not this one.
        val reward = shadowOf(app).nextStartedActivity
        assertEquals(RewardAct::class.java.name, reward.component!!.className)
        // The default of 0 differs from the expected 1, so a missing extra fails the check.
        assertEquals(1, reward.getIntExtra(RewardAct.ARGS_INDEX, 0))

        rv.row(1).findViewById<View>(R.id.ll_day).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(GoodsOrderDetailAct::class.java.name, started.component!!.className)
        // The detail screen is built from the intent the click produced, so whatever the list put
        // in it reaches the screen.
        val detail = Robolectric.buildActivity(GoodsOrderDetailAct::class.java, started).setup().get()
        val lines = detail.findViewById<RecyclerView>(R.id.recycler_view)
        fun nicks() = (lines.adapter as GoodsOrderDetailApt).data.map { it.userNick }
        // Nicknames come in array order, and assertEquals on lists also checks order, so the
        // screen must list a day's lines in that order.
        val expected = { d: String -> delivered.filter { dayFormat.format(Date(it.getLongValue("completeTime"))) == d }.map { it.getString("userNick") } }
        assertEquals("送达日期 ${days[0]}", detail.findViewById<TextView>(R.id.tv_date).text.toString())
        StandIn.until { nicks().isNotEmpty() }
        assertEquals(expected(days[0]), nicks())
        assertEquals("已取货", lines.row(0).text(R.id.tv_status))

        // another date through the picker (its autoRefresh needs the first refresh fully closed):
        // year, month and day wheels, then 确定
        StandIn.until { detail.findViewById<SmartRefreshLayout>(R.id.refresh_layout).state == RefreshState.None }
        // Opens the date picker. The wait above holds this back until the first refresh is idle.
        detail.findViewById<View>(R.id.fl_date).performClick()
        val content = detail.findViewById<ViewGroup>(android.R.id.content)
        val wheels = mutableListOf<NumberPicker>()
        var confirm: View? = null
        // Collects the NumberPicker wheels in layout order plus the confirm button. It does not
        // descend into a NumberPicker, so the wheel's own inner text field is never taken for a
        // button.
        fun walk(v: View) {
            if (v is NumberPicker) wheels.add(v) else if (v is TextView && v.text == "确定") confirm = v
            if (v is ViewGroup && v !is NumberPicker) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(content)
        // Year, month and day go to wheels 0, 1 and 2. The private setValueInternal is called with
        // notify = true because NumberPicker.setValue does not fire the change listener that the
        // dialog reads.
        returnDay.split("-").map { it.toInt() }.forEachIndexed { i, value ->
            ReflectionHelpers.callInstanceMethod<Any>(wheels[i], "setValueInternal",
                ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, value),
                ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        }
        // The !! fails the test if the walk found no confirm button.
        confirm!!.performClick()
        assertEquals("送达日期 $returnDay", detail.findViewById<TextView>(R.id.tv_date).text.toString())
        // The reload after confirming is asynchronous, so this waits for the return day's lines
        // instead of reading once.
        StandIn.until { nicks() == expected(returnDay) }
        // The first line of the return day carries the 16.50 refund and a returned status.
        assertEquals(listOf("退货：16.50", "已退货"), listOf(lines.row(0).text(R.id.tv_refund), lines.row(0).text(R.id.tv_status)))
    }

    @Test
    fun orderLinesOfADayPageOnScroll() {
        val model = delivered.first()
        // All thirty clones keep the model's completeTime, so they land on the same day as the
        // model, with ids 9200 to 9229.
        for (i in 0 until 30) BackendStandIn.db.getJSONArray("orders").add(model.clone().apply { put("orderId", 9200 + i) })
        val day = dayFormat.format(Date(model.getLongValue("completeTime")))
        // This counts the seed orders of that day plus the thirty clones, so it exceeds the first
        // page of 30.
        val count = delivered.count { dayFormat.format(Date(it.getLongValue("completeTime"))) == day }
        // The date extra is set by hand here, without going through the statistics list.
        val detail = Robolectric.buildActivity(GoodsOrderDetailAct::class.java,
            Intent(app, GoodsOrderDetailAct::class.java).putExtra("date", day)).setup().get()
        val lines = detail.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = lines.adapter as GoodsOrderDetailApt
        // The first page holds 30 lines.
        StandIn.until { adapter.data.size == 30 }
        // Scrolls to the end on every poll until the remaining lines of the day have loaded.
        StandIn.until { lines.scrollToPosition(adapter.itemCount - 1); adapter.data.size == count }
    }
}
