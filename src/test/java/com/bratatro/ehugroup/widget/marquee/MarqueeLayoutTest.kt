/*
 * Puts a MarqueeLayout with a two-item adapter into a plain Activity, starts it, and steps the
 * main looper's clock by three seconds at a time to check that the shown view moves from the first
 * item to the second and back.
 */
package com.bratatro.ehugroup.widget.marquee

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MarqueeLayoutTest {

    @Test
    fun cyclesThroughTheAdapterItems() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val marquee = MarqueeLayout(activity)
        activity.setContentView(marquee)
        marquee.setAdapter(object : MarqueeLayoutAdapter<String>(listOf("first", "second")) {
            override fun getItemLayoutId() = android.R.layout.simple_list_item_1
            override fun initView(view: View, position: Int, item: String) {
                (view as TextView).text = item
            }
        })
        marquee.start()
        val shown = { (marquee.currentView as TextView).text.toString() }

        assertEquals("first", shown())
        // idleFor advances the main looper's clock and runs the posts that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("second", shown())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After the last item the marquee wraps round to the first.
        assertEquals("first", shown())
    }
}
