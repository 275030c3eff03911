package com.bratatro.ehugroup.order

import android.content.Intent
import android.widget.TextView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.order.OrderDetailActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** OrderDetailActivity loads OrderDetailFgt for the order in its Intent and shows its state. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @Test
    fun showsTheOrderOfItsIntent() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("orderId", 9001L)
        val activity = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        // Seed order 9001 is paid and waits for pickup.
        StandIn.until { activity.findViewById<TextView>(R.id.tv_order_status)?.text == "待取货" }
    }
}
