/*
 * Starts several home-side screens on their own, each checked against BackendStandIn.db. Fragments
 * are hosted through FgtHost and activities are built with Robolectric. Tests wait on asynchronous
 * loads through StandIn.until and then check both the UI and the backend records, so one test's
 * writes stay within its own setUp. The date-picker walk and reflective wheel setting work as in
 * the income statistics test, but with year and month wheels only. The MainFragment tests cover
 * switching tabs, taking a push extra, and surviving pause/resume and recreation.
 */
package com.bratatro.ehugroup.home

import com.bratatro.ehugroup.FgtHost
import android.Manifest
import android.content.Intent
import android.os.Looper
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.IncomeMonth
import com.bratatro.ehugroup.data.model.MultiItemData
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.module.home.HomeFgt
import com.bratatro.ehugroup.module.home.returngoods.ReturnGoodsFgt
import com.bratatro.ehugroup.module.home.scan.ScanCheckActivity
import com.bratatro.ehugroup.module.home.scan.ScanCheckApt
import com.bratatro.ehugroup.module.income.IncomeFgt
import com.bratatro.ehugroup.module.income.IncomeListAdapter
import com.bratatro.ehugroup.module.main.FirstFgt
import com.bratatro.ehugroup.module.main.MainFragment
import com.bratatro.ehugroup.module.main.ThirdFgt
import com.bratatro.ehugroup.module.mine.MineFgt
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.backend.BackendStandIn

/** The other version's home-side screens, each started directly (fragments in a FgtHost). */
@RunWith(RobolectricTestRunner::class)
class OtherVersionHomeScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reads the live orders array, so it sees writes made by the screen. first throws if no order
     * has that id.
     */
    private fun order(id: Long) = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }.first { it.getLongValue("orderId") == id }

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /**
     * Scrolls, waits for the holder to be laid out, and returns its item view, because
     * findViewHolderForAdapterPosition is null before layout.
     */
    private fun RecyclerView.row(pos: Int): View {
        scrollToPosition(pos)
        StandIn.until { findViewHolderForAdapterPosition(pos) != null }
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun returnGoodsFgtListsApplicationsAndAgreesToOne() {
        val fgt = ReturnGoodsFgt()
        FgtHost.start(fgt)
        val rv = fgt.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        @Suppress("UNCHECKED_CAST")
        val data = { (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<MultiItemData, *>).data }
        // Waits until the application for order 9009 has loaded.
        StandIn.until { data().any { (it.data as? ReturnGoods)?.orderId == 9009L } }
        val pos = data().indexOfFirst { (it.data as? ReturnGoods)?.orderId == 9009L }
        rv.row(pos).findViewById<View>(R.id.btn_agree).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Reads the same position again, so the update must keep the row in place.
        StandIn.until { (data()[pos].data as ReturnGoods).returnApplyStatus == 4 }
        // The backend order must change as well as the row: returnApplyStatus becomes 4 and status
        // becomes 7.
        assertEquals(listOf(4, 7), listOf(order(9009).getIntValue("returnApplyStatus"), order(9009).getIntValue("status")))
    }

    @Test
    fun scanCheckActivityChecksAScannedCodeAndConfirmsAPickup() {
        // Camera permission is granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        cameraSees("""{"nickName":"Anna","openid":"wx-open-anna","userId":7}""")
        // The activity is built after the scanned content is set.
        val act = Robolectric.buildActivity(ScanCheckActivity::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = rv.adapter as ScanCheckApt
        // Two rows here, against three pending items in the count.
        StandIn.until { adapter.data.size == 2 }
        assertEquals("共3件待取货商品", act.findViewById<TextView>(R.id.tv_pending_count).text.toString())
        rv.row(0).findViewById<View>(R.id.tv_status).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The count falls from 3 to 1, so the confirmed first row held two items.
        StandIn.until { act.findViewById<TextView>(R.id.tv_pending_count).text.toString() == "共1件待取货商品" }
        // Status 3 is the picked-up status used by the delivered filter elsewhere.
        assertEquals(3, order(adapter.data[0].orderId).getIntValue("status"))
        cameraSees("https://shop.example/goods/101") // not a customer's code
        // An invalid code empties the list, and its empty layout then shows the error text.
        StandIn.until { adapter.emptyLayout?.findViewById<TextView>(R.id.tv_message)?.text == "该二维码无效！请检查后重试" }
        assertTrue(adapter.data.isEmpty())
    }

    @Test
    fun incomeFgtListsDaysAndPicksAMonth() {
        val fgt = IncomeFgt()
        // The host activity is kept because the month picker opens from its menu.
        val host = FgtHost.start(fgt).requireActivity()
        val adapter = fgt.view!!.findViewById<RecyclerView>(R.id.rv_income_list).adapter as IncomeListAdapter
        val fmt = SimpleDateFormat("yyyy-MM-dd")
        // Same day keys as the income statistics test: orders with status 3 or 7, newest first, no
        // duplicates.
        val days = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }.filter { it.getIntValue("status") == 3 || it.getIntValue("status") == 7 }
            .map { fmt.format(Date(it.getLongValue("completeTime"))) }.distinct().sortedDescending()
        fun shown() = adapter.data.filter { it.multiItemType == 2 }.map { (it.itemInfo as IncomeMonth).completeDay }
        // Without extra orders the seed's days fit on one page, so the whole list is compared.
        StandIn.until { shown() == days }
        // the month of the oldest day, through the menu's month picker
        shadowOf(host).clickMenuItem(0)
        val wheels = mutableListOf<NumberPicker>()
        var confirm: View? = null
        fun walk(v: View) {
            if (v is NumberPicker) wheels.add(v) else if (v is TextView && v.text == "确定") confirm = v
            if (v is ViewGroup && v !is NumberPicker) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Walks the whole window, so views in the host's decor view are found too.
        walk(host.window.decorView)
        // Only year and month are set, so only wheels 0 and 1 are touched.
        val month = days.last().substring(0, 7)
        month.split("-").map { it.toInt() }.forEachIndexed { i, value ->
            ReflectionHelpers.callInstanceMethod<Any>(wheels[i], "setValueInternal",
                ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, value),
                ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        }
        confirm!!.performClick()
        // After confirming, only the days of that month remain.
        StandIn.until { shown() == days.filter { it.startsWith(month) } }
    }

    @Test
    fun mainFragmentShowsHomeAndSwitchesToMine() {
        val fgt = MainFragment()
        FgtHost.start(fgt)
        // Both tab fragments exist as children from the start, and the third one starts hidden.
        val first = fgt.childFragmentManager.fragments.first { it is FirstFgt }
        val third = fgt.childFragmentManager.fragments.first { it is ThirdFgt }
        StandIn.until { first.childFragmentManager.fragments.any { it is HomeFgt } }
        assertTrue(third.isHidden)
        // Checking the radio button is what switches the tab; the wait then expects the mine tab
        // shown and MineFgt loaded.
        fgt.view!!.findViewById<RadioGroup>(R.id.rg_home_tab).check(R.id.rb_mine)
        StandIn.until { !third.isHidden && third.childFragmentManager.fragments.any { it is MineFgt } }
        assertTrue(first.isHidden)
    }

    /** A push selects the goods tab once, not again when shown anew; after a recreation the tabs still switch. */
    @Test
    fun mainFragmentTakesAPushOnceAndKeepsItsTabsWhenRecreated() {
        // The PUSH_MSG extra carries a push of type 1 on the host's intent.
        val host = Robolectric.buildActivity(FgtHost::class.java, Intent(app, FgtHost::class.java).putExtra("PUSH_MSG", "{\"type\":1}")).setup()
        host.get().loadRootFragment(R.id.fl_container, MainFragment())
        // Idling the main looper runs the pending fragment transaction so MainFragment has a view.
        shadowOf(Looper.getMainLooper()).idle()
        fun main() = host.get().supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
        fun tabs() = main().view!!.findViewById<RadioGroup>(R.id.rg_home_tab)
        // The push has selected the goods tab.
        assertEquals(R.id.rb_goods_mgt, tabs().checkedRadioButtonId)
        tabs().check(R.id.rb_home)
        // Pausing and resuming shows the fragment again; the checked tab must stay, so the push is
        // not applied a second time.
        host.pause().resume()
        assertEquals(R.id.rb_home, tabs().checkedRadioButtonId)
        // Recreation replaces the fragments, which is why main() and tabs() look them up again on
        // every call.
        host.recreate()
        tabs().check(R.id.rb_mine)
        shadowOf(Looper.getMainLooper()).idle()
        // single also fails if recreation left two FirstFgt children.
        assertTrue(main().childFragmentManager.fragments.single { it is FirstFgt }.isHidden)
    }

    @Test
    fun firstFgtHoldsHomeWithTheStoresFigures() {
        val fgt = FirstFgt()
        FgtHost.start(fgt)
        StandIn.until { fgt.childFragmentManager.fragments.any { it is HomeFgt } }
        val home = fgt.childFragmentManager.fragments.first { it is HomeFgt }
        // Polled because the figures load asynchronously; the expected 9 comes from the seed data.
        StandIn.until { home.view?.findViewById<TextView>(R.id.tv_wait_pick)?.text?.toString() == "9件" }
    }

    @Test
    fun thirdFgtHoldsMineWithTheStoreName() {
        val fgt = ThirdFgt()
        FgtHost.start(fgt)
        StandIn.until { fgt.childFragmentManager.fragments.any { it is MineFgt } }
        val mine = fgt.childFragmentManager.fragments.first { it is MineFgt }
        // The expected name is read from the first store in the backend data rather than fixed in
        // the test.
        val name = BackendStandIn.db.getJSONArray("stores").getJSONObject(0).getString("communityName")
        StandIn.until { mine.view?.findViewById<TextView>(R.id.tv_store_name)?.text?.toString() == name }
    }
}
