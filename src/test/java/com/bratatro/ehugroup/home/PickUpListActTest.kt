/*
 * Tests the pickup list screen, opened by open() with its show-all and phone extras. The helpers
 * read the list adapter and its rows. settled() waits both for the load-more status and for the
 * count request in the screen's view model. confirm() checks a dialog's message and presses its
 * confirm button. The tests cover phone validation and search, a once-a-day reminder that stays
 * spent for a newly opened screen, and confirming one order before picking up the rest.
 */
package com.bratatro.ehugroup.home

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.home.pickup.PickUpListAct
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import com.bratatro.ehugroup.module.home.pickup.PickUpListApt
import com.bratatro.ehugroup.module.home.pickup.PickUpListViewModel
import com.chad.library.adapter.base.loadmore.LoadMoreStatus

@RunWith(RobolectricTestRunner::class)
class PickUpListActTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /**
     * Defaults open the screen without show-all and with an empty phone.
     */
    private fun open(showAll: Boolean = false, phone: String = ""): ActivityController<PickUpListAct> =
        Robolectric.buildActivity(PickUpListAct::class.java, Intent(app, PickUpListAct::class.java)
            .putExtra(PickUpListAct.EXTRA_SHOW_ALL, showAll).putExtra(PickUpListAct.EXTRA_PHONE, phone)).setup()

    private fun PickUpListAct.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PickUpListAct.list() = findViewById<RecyclerView>(R.id.recycler_view).adapter as PickUpListApt
    private fun PickUpListAct.rows() = list().data
    /**
     * The !! requires row 0 to be laid out already.
     */
    private fun PickUpListAct.firstCheck() = findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_check)
    private fun loaded(act: PickUpListAct) = StandIn.until { act.rows().size > 1 }
    /** As a user waits for the screen to finish loading: its pages at status s, its pickable count answered. */
    private fun settled(act: PickUpListAct, s: LoadMoreStatus) = StandIn.until {
        // ViewModelProvider(act).get returns the instance already scoped to the activity, so this
        // reads the same count result the screen uses.
        act.list().loadMoreModule.loadMoreStatus == s &&
            StandIn.finished(ViewModelProvider(act).get(PickUpListViewModel::class.java).countResult.value?.loadStatus?.value)
    }
    /**
     * Waits for a showing dialog, checks its message, then presses confirm.
     */
    private fun confirm(content: String) {
        StandIn.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = ShadowDialog.getLatestDialog()
        assertEquals(content, d.findViewById<TextView>(R.id.tv_content).text.toString())
        d.findViewById<View>(R.id.tv_confirm).performClick()
    }

    @Test
    fun searchByPhoneShowsTheCustomersOrdersAndCounts() {
        val act = open().get()
        // Eleven digits starting with 2 are rejected with a toast, and no search is made.
        act.findViewById<EditText>(R.id.et_phone).setText("23456789012")
        act.findViewById<View>(R.id.iv_search).performClick()
        StandIn.awaitToast("手机号格式错误")
        act.findViewById<EditText>(R.id.et_phone).setText("13911110001")
        act.findViewById<View>(R.id.iv_search).performClick()
        loaded(act)
        assertEquals("13911110001", act.text(R.id.tv_name))
        // Three items spread over the two orders listed below.
        assertEquals("共3件商品", act.text(R.id.tv_pending_count))
        assertEquals(listOf(9001L, 9002L), act.rows().map { it.orderId })
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.btn_pick_all).visibility)
    }

    @Test
    fun showAllRemindsOnceADay() {
        val act = open(showAll = true).get()
        loaded(act)
        assertEquals("全部", act.text(R.id.tv_name))
        assertEquals(5, act.rows().size)
        act.findViewById<View>(R.id.btn_remind_pick).performClick()
        confirm("每天仅可提醒一次！")
        StandIn.awaitToast("已发送")
        // Once sent, the remind button is hidden. A new screen hides it too, so the once-a-day
        // state survives the activity.
        assertEquals(View.GONE, act.findViewById<View>(R.id.btn_remind_pick).visibility)
        val again = open(showAll = true).get()
        loaded(again)
        assertEquals(View.GONE, again.findViewById<View>(R.id.btn_remind_pick).visibility)
    }

    @Test
    fun confirmOneOrderThenPickUpEverything() {
        val act = open(phone = "13911110001").get()
        loaded(act)
        // Waiting for the first page to complete before clicking orders the page-2 load after the
        // confirmation.
        settled(act, LoadMoreStatus.Complete)
        act.firstCheck().performClick()
        // The dialog states the pickable items of the first order, here 2.
        confirm("共2件商品可取货")
        StandIn.until { act.firstCheck().text == "已取货" }
        // Three pending items less the two just picked leave 1.
        assertEquals("共1件商品", act.text(R.id.tv_pending_count))
        // Redrawing the picked row lays out the list's end, which loads page 2; that empty page
        // shows the pick-all button again and asks for the count again.
        settled(act, LoadMoreStatus.End)
        act.findViewById<View>(R.id.btn_pick_all).performClick()
        confirm("共1件商品可取货")
        // The pick-all button hides once nothing is left to pick.
        StandIn.until { act.findViewById<View>(R.id.btn_pick_all).visibility == View.GONE }
        assertEquals("共0件商品", act.text(R.id.tv_pending_count))
        // A newly opened screen reads the backend state: 0 items and an empty list.
        val later = open(phone = "13911110001").get()
        StandIn.until { later.text(R.id.tv_pending_count) == "共0件商品" }
        assertEquals(0, later.rows().size)
    }
}
