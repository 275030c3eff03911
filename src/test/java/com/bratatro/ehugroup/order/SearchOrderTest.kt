/*
 * Drives SearchOrderAct: a phone number typed into et_content and sent with iv_search fills
 * OrderGroupListAdapter, a tapped row starts OrderGroupDetailAct with the row's fid as fatherId,
 * and a number without orders clears the same adapter and leaves its empty view set.
 */
package com.bratatro.ehugroup.order

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.OrderGroupSimpleInfo
import com.bratatro.ehugroup.module.order.all.OrderGroupDetailAct
import com.bratatro.ehugroup.module.order.all.OrderGroupListAdapter
import com.bratatro.ehugroup.module.order.search.SearchOrderAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchOrderTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /** A buyer's orders by phone, a row opens the group order; no result shows the empty view. */
    @Test
    fun searchByPhone() {
        val act = Robolectric.buildActivity(SearchOrderAct::class.java).setup().get()
        val et = act.findViewById<EditText>(R.id.et_content)
        val search = act.findViewById<android.view.View>(R.id.iv_search)
        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as OrderGroupListAdapter
        et.setText("13911110001")
        search.performClick()
        // Five group orders are expected for this phone, the first being Anna's.
        StandIn.until { adapter.data.size == 5 }
        val first = adapter.data[0].itemInfo as OrderGroupSimpleInfo
        assertEquals("Anna", first.linkName)
        // Rows are bound only after measure and layout, or the view holder below is null.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Robolectric records a started activity instead of showing it, so the intent is read back
        // from the activity's shadow.
        val next = shadowOf(act).nextStartedActivity
        assertEquals(OrderGroupDetailAct::class.java.name, next.component!!.className)
        assertEquals(first.fid, next.getLongExtra("fatherId", 0))

        et.setText("13000000000")
        search.performClick()
        StandIn.until { adapter.data.isEmpty() }
        assertTrue(adapter.hasEmptyView())
    }
}
