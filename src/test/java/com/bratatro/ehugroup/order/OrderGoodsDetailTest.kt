/*
 * Opens OrderGoodsDetailAct for one goods and checks its buyer list. The checks cover the header
 * texts, paging through OrderUserListAdapter, and one row's count and state. Tapping a row must
 * open OrderDetaiAct for that row's order.
 */
package com.bratatro.ehugroup.order

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.module.order.all.OrderDetaiAct
import com.bratatro.ehugroup.module.order.goods.OrderGoodsDetailAct
import com.bratatro.ehugroup.module.order.goods.OrderUserListAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class OrderGoodsDetailTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /** A goods' buyers, 30 a page, the next page on scrolling; a row opens its order. */
    @Test
    fun buyersOfAGoodsPaged() {
        val orders = BackendStandIn.db.getJSONArray("orders")
        val seed = orders.map { it as JSONObject }.first { it.getString("orderId") == "9001" }
        // 34 copies of order 9001 with ids 9101 to 9134 make 35 orders: a first page of 30 and a
        // second page of 5. Each copy gets its own LinkedHashMap, so setting its orderId leaves
        // the seed record untouched.
        for (i in 1..34) orders.add(JSONObject(LinkedHashMap(seed)).fluentPut("orderId", 9100 + i))
        val goods = Goods(goodsId = 1, saleGoodsId = 101, goodsName = "Apples 2kg")
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderGoodsDetailAct::class.java)
            .putExtra("goods", goods).putExtra("goodsStatus", 1)
        val act = Robolectric.buildActivity(OrderGoodsDetailAct::class.java, intent).setup().get()
        assertEquals("Apples 2kg", act.findViewById<TextView>(R.id.tv_goods_name).text.toString())
        assertEquals("销售中", act.findViewById<TextView>(R.id.tv_order_state).text.toString())
        val list = act.findViewById<RecyclerView>(R.id.rv_order_user)
        val adapter = list.adapter as OrderUserListAdapter
        StandIn.until { adapter.data.size == 30 }
        // Laying the list out 100,000 px tall brings its end into view, which lets the next page
        // load.
        list.measure(0, 0); list.layout(0, 0, 1080, 100_000) // the load-more row comes into view
        StandIn.until { adapter.data.size == 35 }
        assertEquals("9001", adapter.data[0].orderId.toString())
        // The list is laid out again after the second page arrives, so position 0 has a view
        // holder.
        list.layout(0, 0, 1080, 100_000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("2份", row.findViewById<TextView>(R.id.tv_order_count).text.toString())
        assertEquals("待取货", row.findViewById<TextView>(R.id.tv_order_state).text.toString())
        row.performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(OrderDetaiAct::class.java.name, next.component!!.className)
        // The row passes its orderId as a Long extra, and the default of 0 would reveal an absent
        // extra.
        assertEquals(9001L, next.getLongExtra("orderId", 0))
    }
}
