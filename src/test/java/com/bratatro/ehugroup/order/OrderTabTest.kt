/*
 * Switches MainActivity to the goods tab and checks that OrderListAdapter follows the chosen
 * status. It holds two goods at first and seven after tapping fl_sale, all of them Goods. Tapping
 * the first row's tv_pick_up opens OrderGoodsDetailAct with that row's goods and goodsStatus 1.
 */
package com.bratatro.ehugroup.order

import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.order.OrderListAdapter
import com.bratatro.ehugroup.module.order.goods.OrderGoodsDetailAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderTabTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /** One tab per status; a goods row's link opens its buyers. */
    @Test
    fun goodsByStatusAndRowOpensBuyers() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<RadioGroup>(R.id.rg_home_tab).check(R.id.rb_goods_mgt)
        val list = act.findViewById<RecyclerView>(R.id.rv_order_list)
        val adapter = list.adapter as OrderListAdapter
        StandIn.until { adapter.data.size == 2 } // status 2 by default
        act.findViewById<android.view.View>(R.id.fl_sale).performClick()
        StandIn.until { adapter.data.size == 7 }
        assertTrue(adapter.data.all { it is Goods })
        // The list is laid out so the first row has a view holder to tap.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.tv_pick_up).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(OrderGoodsDetailAct::class.java.name, next.component!!.className)
        // getIntExtra falls back to 0, not 1, so an absent extra fails this check.
        assertEquals(1, next.getIntExtra("goodsStatus", 0))
        assertEquals(adapter.data[0].goodsId, next.getParcelableExtra<Goods>("goods")!!.goodsId)
    }
}
