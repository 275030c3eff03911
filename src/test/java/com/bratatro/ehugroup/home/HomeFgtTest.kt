/*
 * Drives MainActivity's Home tab end to end. Each test starts BackendStandIn on its seed data,
 * logs in, edits BackendStandIn.db to set up its case, and opens MainActivity once the top list
 * has loaded. The helpers reach the top list's rows and types, laid-out rows, the latest showing
 * dialog and the next started activity. The tests then tap views and assert on the screen, toasts,
 * dialogs and db.
 */
package com.bratatro.ehugroup.home

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.module.home.CategoryGoodsApt
import com.bratatro.ehugroup.module.home.HomeFgt
import com.bratatro.ehugroup.module.home.HomeTopApt
import com.bratatro.ehugroup.module.home.TabFragment
import com.bratatro.ehugroup.module.home.message.MessageAct
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonAct
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonResultAct
import com.bratatro.ehugroup.module.main.MainActivity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendStandIn

/** The Home tab (HomeFgt in MainActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeFgtTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        // This must come after StandIn.start(), whose reset() restores the seed data.
        BackendStandIn.db.getJSONObject("latestApp")["appLevel"] = 2 // no update dialog over Home
    }

    /**
     * Returns the db's own JSON object for the order, not a copy, so fields set on it change the
     * db; first() throws if the id is missing.
     */
    private fun order(id: Int) = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }.first { it.getIntValue("orderId") == id }
    private fun home(): MainActivity {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for at least four rows, since the tests index rows up to position 3.
        StandIn.until { top(act).data.size >= 4 }
        return act
    }
    private fun fgt(act: MainActivity) = act.supportFragmentManager.fragments.first { it is HomeFgt } as HomeFgt
    private fun top(act: MainActivity) = act.findViewById<RecyclerView>(R.id.rv_top).adapter as HomeTopApt
    private fun types(act: MainActivity) = top(act).data.map { it.item }
    private fun row(list: RecyclerView, position: Int): View {
        // A layout 1080 wide and 6000 tall lets rows far down the list bind; the !! fails the test
        // if the row is still unbound.
        list.measure(0, 0); list.layout(0, 0, 1080, 6000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
    private fun topRow(act: MainActivity, position: Int) = row(act.findViewById(R.id.rv_top), position)
    /** Waits for the latest dialog to show (with that content, if given), past progress dialogs. */
    private fun dialog(content: String? = null): android.app.Dialog {
        // With content given, a dialog counts only once its tv_content reads that text; without
        // it, any showing dialog passes.
        StandIn.until { ShadowDialog.getLatestDialog()?.let { d -> d.isShowing && (content == null ||
            d.findViewById<TextView>(R.id.tv_content)?.text?.toString() == content) } == true }
        return ShadowDialog.getLatestDialog()
    }
    /**
     * Searches depth-first, the view itself first; returns null when nothing matches.
     */
    private fun View.find(pred: (View) -> Boolean): View? = if (pred(this)) this else
        (this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { g.getChildAt(it).find(pred) }.firstOrNull() }
    /**
     * Each call pops one started intent and returns null once none are left.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    /** Today's figures, notice, category tabs and pending returns; pull-to-refresh reloads. */
    @Test
    fun dashboardLoadsAndPullToRefreshReloads() {
        val act = home()
        // Sums buyCount over the orders with status 1 or 2; orders buying 3 and 2 would give "5件".
        val waiting = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }
            .filter { it.getIntValue("status") in 1..2 }.sumOf { it.getIntValue("buyCount") }
        StandIn.until { act.findViewById<TextView>(R.id.tv_wait_pick).text.isNotEmpty() }
        assertEquals("${waiting}件", act.findViewById<TextView>(R.id.tv_wait_pick).text.toString())
        assertEquals(act.getString(R.string.today_data, TimeUtils.getNowString(java.text.SimpleDateFormat("MM月dd日"))),
            act.findViewById<TextView>(R.id.tv_today).text.toString())
        assertTrue(act.findViewById<TextView>(R.id.tv_order_today).text.startsWith("今日"))
        val notice = act.findViewById<ViewGroup>(R.id.ml_notice).getChildAt(0).findViewById<TextView>(R.id.tv_content)
        assertTrue(notice.text.startsWith("明日送达订单，总金额满200.00元配送"))
        val navigator = act.findViewById<MagicIndicator>(R.id.indicator).navigator as CommonNavigator
        assertEquals(3, navigator.adapter!!.getCount())
        // Type 2 is the pending-return row; the one at index 1 belongs to order 9009.
        assertEquals(listOf(1, 2, 4, 5), types(act))
        assertEquals(9009L, (top(act).data[1].data as ReturnGoods).orderId)

        // Moving 9009 off status 1 and dropping a category must both show after the refresh: the
        // return row gives way to a type 3 row, and the tabs fall from 3 to 2.
        order(9009)["returnApplyStatus"] = 2
        BackendStandIn.db.getJSONArray("categories").removeAt(2)
        act.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        StandIn.until { types(act) == listOf(1, 3, 4, 5) }
        StandIn.until { navigator.adapter!!.getCount() == 2 }
        // Runs the pending fragment transactions before the tab fragments are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, fgt(act).childFragmentManager.fragments.filterIsInstance<TabFragment>().size) // the shown tab only
    }

    /** A category title shows that category's goods, pages of 10, the next page on scroll. */
    @Test
    fun categoryShowsItsGoodsAndLoadsTheNextPage() {
        val goods = BackendStandIn.db.getJSONArray("goods")
        val veg = goods.map { it as JSONObject }.first { it.getIntValue("goodsTypeId") == 2 }
        // Ten copies of a type-2 item, with ids 101 to 110, push that category past one page of
        // 10; LinkedHashMap copies the fields, so the seed item is left unchanged.
        for (i in 1..10) goods.add(JSONObject(LinkedHashMap(veg)).fluentPut("goodsId", 100 + i).fluentPut("goodsName", "Veg $i"))
        val act = home()
        val navigator = act.findViewById<MagicIndicator>(R.id.indicator).navigator as CommonNavigator
        StandIn.until { navigator.adapter?.getCount() == 3 }
        navigator.find { it is TextView && it.text == "Vegetables" }!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // single() fails unless exactly one tab fragment is shown.
        val tab = fgt(act).childFragmentManager.fragments.filterIsInstance<TabFragment>().single { !it.isHidden }
        assertEquals(2L, tab.goodsTypeId)
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as CategoryGoodsApt
        StandIn.until { adapter.data.size == 10 }
        assertTrue(adapter.data.all { it.goodsTypeId == 2 })
        assertEquals("售价 6.90", row(list, 0).findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("佣金 0.83", row(list, 0).findViewById<TextView>(R.id.tv_commission).text.toString()) // rate 0.12
        // Binding row 9, the end of the first page, must make the next page load.
        row(list, 9)
        StandIn.until { adapter.data.size == 12 }
    }

    /** The message popup once a day, its confirm opens MessageAct; no message: its toast. */
    @Test
    fun dailyMessagePopupAndMessageAct() {
        SPUtils.getInstance().remove("show_msg_date") // kept by SPUtils' cache from earlier tests
        home()
        // First waits for any dialog with tv_content, then for the message text.
        StandIn.until { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.tv_content) != null } == true }
        val d = dialog("Pickups move to gate B from Monday")
        d.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(MessageAct::class.java.name, started().component!!.className)
        // Forgets the first visit's dialogs, so the check below sees only the second MainActivity.
        ShadowDialog.reset()
        home()
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.tv_content) != null })

        Robolectric.buildActivity(MessageAct::class.java).setup()
        val t = System.currentTimeMillis()
        StandIn.until { System.currentTimeMillis() - t > 1500 } // the stand-in has answered by then
        assertTrue(ShadowToast.getLatestToast() == null)
        // Once the messages are emptied, a new MessageAct must show the empty-list toast.
        BackendStandIn.db.getJSONArray("messages").clear()
        Robolectric.buildActivity(MessageAct::class.java).setup()
        StandIn.awaitToast("暂无消息")
    }

    /** The poster pager opens and shares its page to WeChat; no posters: a toast. */
    @Test
    fun sharePostersOrToastWhenNone() {
        val act = home()
        // Clears earlier dialogs, so the waits find the poster dialog.
        ShadowDialog.reset()
        topRow(act, 3).findViewById<View>(R.id.tv_share).performClick()
        StandIn.until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.view_pager) != null }
        val pager = dialog().findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.getCount())
        dialog().findViewById<View>(R.id.btn_share_wx).performClick()
        // Without the stub.wechat.openid property, sharing ends in this toast.
        StandIn.awaitToast("分享失败：未安装微信客户端 (WeChat is not installed)")
        // Empties the recorded shares, so the wait sees only this click.
        ShareAction.shared.clear()
        System.setProperty("stub.wechat.openid", "wx-open-1")
        try {
            dialog().findViewById<View>(R.id.btn_share_wx).performClick()
            StandIn.until { ShareAction.shared.isNotEmpty() }
        } finally { System.clearProperty("stub.wechat.openid") }
        assertEquals(pager.width, (ShareAction.shared.last() as UMImage).bitmap.width)

        // With the posters emptied, the row's other button must give a toast.
        BackendStandIn.db.getJSONArray("posters").clear()
        topRow(act, 3).findViewById<View>(R.id.iv_click_me).performClick()
        StandIn.awaitToast("没有可用素材")
    }

    /** Refuse, agree with a refund amount in (0, paid], agree another → its return info screen. */
    @Test
    fun refuseAgreeWithAmountAndReturnInfo() {
        // Two more pending returns, one of orderType 2, make three return rows; the refuse and
        // agree below expect 9011 at row 3 and 9010 at row 2.
        order(9010).fluentPut("returnApplyStatus", 1).fluentPut("orderType", 2)
        order(9011)["returnApplyStatus"] = 1
        val act = home()
        assertEquals(listOf(1, 2, 2, 2, 4, 5), types(act))
        fun goods(p: Int) = top(act).data[p].data as ReturnGoods

        topRow(act, 3).findViewById<View>(R.id.tv_return_cancel).performClick()
        dialog("拒绝本次退货申请？").findViewById<View>(R.id.tv_confirm).performClick()
        // A refusal leaves state 5 both on the row and in the db.
        StandIn.until { goods(3).returnApplyStatus == 5 }
        assertEquals(5, order(9011).getIntValue("returnApplyStatus"))
        assertEquals(View.GONE, topRow(act, 3).findViewById<View>(R.id.tv_return_cancel).visibility)

        topRow(act, 2).findViewById<View>(R.id.tv_waiting_recieve).performClick()
        val paid = goods(2).paymentAmount
        val d = dialog()
        // The dialog opens with the paid amount in two decimals; 12.5 paid reads "¥12.50".
        assertEquals("¥%.2f".format(paid), d.findViewById<TextView>(R.id.tv_amount).text.toString())
        val error = d.findViewById<View>(R.id.tv_error)
        assertEquals(View.VISIBLE, error.visibility)
        d.findViewById<View>(R.id.tv_confirm).performClick() // empty: nothing happens
        assertTrue(d.isShowing)
        // Both bounds are refused: 0, and one cent above the paid amount.
        for (bad in listOf("0", "%.2f".format(paid + 0.01))) {
            d.findViewById<EditText>(R.id.et_refund).setText(bad)
            assertEquals(View.VISIBLE, error.visibility)
        }
        d.findViewById<EditText>(R.id.et_refund).setText("5")
        assertEquals(View.INVISIBLE, error.visibility)
        d.findViewById<View>(R.id.tv_confirm).performClick()
        dialog("请收回退货商品，由司机带回！\n平台审核通过后退款").findViewById<View>(R.id.tv_confirm).performClick()
        // An agreed return leaves -1 on the row, and state 4 with refundAmount 5.0 in the db.
        assertEquals(-1, goods(2).returnApplyStatus)
        assertEquals(4, order(9010).getIntValue("returnApplyStatus"))
        assertEquals(5.0, order(9010).getDoubleValue("refundAmount"), 0.0)

        // Drains the intents started so far, so the next one read belongs to this tap.
        while (started() != null) Unit
        topRow(act, 1).findViewById<View>(R.id.tv_waiting_recieve).performClick()
        // peek leaves the intent in place for started() to take.
        StandIn.until { shadowOf(app).peekNextStartedActivity() != null }
        started().let {
            assertEquals(ReturnReasonAct::class.java.name, it.component!!.className)
            assertEquals(9009L, it.getLongExtra("orderId", 0))
        }
        topRow(act, 3).findViewById<View>(R.id.tv_return_reason).performClick()
        StandIn.until { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(ReturnReasonResultAct::class.java.name, started().component!!.className)

        // row 3 reused for the type-2 return: its plain reason, and a tap does nothing
        val holder = act.findViewById<RecyclerView>(R.id.rv_top).getChildViewHolder(topRow(act, 3)) as BaseViewHolder
        // Rebinds row 3's holder with item 2, the orderType 2 return, to check that binding
        // directly.
        top(act).bindViewHolder(holder, 2)
        assertEquals("原因：Ordered twice", holder.getView<TextView>(R.id.tv_return_reason).text.toString())
        ShadowDialog.reset()
        holder.getView<TextView>(R.id.tv_return_reason).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** Rules: agreeing on a return whose state changed meanwhile asks for a refresh, and the
     *  stand-in's refusal of a stale refuse reaches the user. */
    @Test
    fun staleReturnStateIsReported() {
        val act = home()
        // Changed after the list loaded: the row still holds state 1.
        order(9009)["returnApplyStatus"] = 2
        topRow(act, 1).findViewById<View>(R.id.tv_waiting_recieve).performClick()
        StandIn.awaitToast("订单状态已变更，请刷新后重试！")
        topRow(act, 1).findViewById<View>(R.id.tv_return_cancel).performClick()
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Refusing reaches the backend, and its rejection text must show as the toast.
        StandIn.awaitToast("退货申请状态已变化")
        assertEquals(1, (top(act).data[1].data as ReturnGoods).returnApplyStatus)
    }
}
