/*
 * Opens RewardAct on tab index 1 after appending 30 copies of the first backend reward, then
 * checks paging, the other tab, the explanation dialog, both detail menus and the payee link. The
 * adapter's data size is the paging signal: 30 rows before scrolling and 32 after the end of the
 * list is reached. The detail menu's target depends on the selected tab. Tapping the WeChat
 * nickname opens ReceiptInfoAct with the payee as a HeadWXAuth extra.
 */
package com.bratatro.ehugroup.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.finance.HeadWXAuth
import com.bratatro.ehugroup.module.home.invite.CommissionStatisticsAct
import com.bratatro.ehugroup.module.income.IncomeStatisticsAct
import com.bratatro.ehugroup.module.mine.withdraw.ReceiptInfoAct
import com.bratatro.ehugroup.module.mine.withdraw.RewardAct
import com.bratatro.ehugroup.module.mine.withdraw.RewardAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RewardActTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @Test
    fun payeeTabsPagingExplainAndMenus() {
        val rewards = BackendStandIn.db.getJSONArray("rewards")
        val first = rewards.getJSONObject(0)
        // Each copy is made from a LinkedHashMap copy of the first reward, so setting recordId
        // leaves the original alone; i = 1 gives 101 and i = 30 gives 130.
        for (i in 1..30) rewards.add(JSONObject(LinkedHashMap(first)).fluentPut("recordId", 100 + i))
        val act = Robolectric.buildActivity(RewardAct::class.java, Intent().putExtra("index", 1)).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as RewardAdapter
        StandIn.until { adapter.data.size == 30 && act.findViewById<TextView>(R.id.tv_wx_nickname).text == "LinMei" }
        // Scrolling to the last loaded row is what asks for the next page, and that page brings
        // the total from 30 to 32.
        list.scrollToPosition(adapter.itemCount - 1)
        StandIn.until { adapter.data.size == 32 }

        // Switching to this tab replaces the list with one row, the type-2 reward, and its status
        // text is checked once the holder is bound.
        act.findViewById<View>(R.id.fl_percentage).performClick()
        StandIn.until {
            adapter.data.size == 1 && list.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<TextView>(R.id.tv_withdraw_status)?.text == "打款失败"
        }
        val period = rewards.first { (it as JSONObject).getIntValue("type") == 2 } as JSONObject
        // The duration must begin with the period's begin and end dates formatted as MM-dd in the
        // default time zone, joined by 至.
        val md = SimpleDateFormat("MM-dd")
        assertTrue(period.getLongValue("beginTime") < period.getLongValue("endTime")) // a period, not the epoch twice
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_withdraw_duration).text
            .startsWith(md.format(Date(period.getLongValue("beginTime"))) + "至" + md.format(Date(period.getLongValue("endTime")))))
        act.findViewById<View>(R.id.tv_withdraw_record).performClick()
        val explain = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_msg).text.toString()
        // The dialog text is also the assertion message, so a failure prints what the dialog
        // actually showed.
        assertTrue(explain, explain.startsWith("1. 每月5号"))
        ShadowDialog.getLatestDialog().dismiss()

        val shadow = shadowOf(act)
        // With the first tab selected, the detail menu opens CommissionStatisticsAct; after
        // fl_commission is clicked, the same item opens IncomeStatisticsAct.
        shadow.clickMenuItem(R.id.om_menu_detail)
        assertEquals(CommissionStatisticsAct::class.java.name, shadow.nextStartedActivity.component!!.className)
        act.findViewById<View>(R.id.fl_commission).performClick()
        shadow.clickMenuItem(R.id.om_menu_detail)
        assertEquals(IncomeStatisticsAct::class.java.name, shadow.nextStartedActivity.component!!.className)

        act.findViewById<View>(R.id.tv_wx_nickname).performClick()
        shadow.nextStartedActivity.let {
            assertEquals(ReceiptInfoAct::class.java.name, it.component!!.className)
            // The real name in the extra comes from the payee record that the screen loaded
            // earlier.
            assertEquals("Lin Mei", it.getParcelableExtra<HeadWXAuth>("auth_info")!!.realName)
        }
    }
}
