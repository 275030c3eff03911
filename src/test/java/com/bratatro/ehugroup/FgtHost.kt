package com.bratatro.ehugroup

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.bratatro.ehugroup.base.BaseActivity
import me.yokeyword.fragmentation.SupportFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test host of one other-version fragment (nothing in the app starts them any more), as
 * OrderDetailActivity hosts OrderDetailFgt: the fragment class named in the Intent's "fgt" with the
 * Intent's extras as its arguments, or one given to start().
 */
class FgtHost : BaseActivity() {
    override fun getLayoutRes() = R.layout.layout_single_frame

    override fun initAction() {
        val fragment = Class.forName(intent.getStringExtra("fgt") ?: return).newInstance() as SupportFragment
        fragment.arguments = intent.extras
        loadRootFragment(R.id.fl_container, fragment)
    }

    companion object {
        fun open(fragment: Class<out SupportFragment>, args: Bundle = Bundle()): FgtHost {
            val intent = Intent(RuntimeEnvironment.getApplication(), FgtHost::class.java).putExtras(args).putExtra("fgt", fragment.name)
            return Robolectric.buildActivity(FgtHost::class.java, intent).setup().get()
        }

        /** Starts an empty host with fgt in it; returns fgt once its view exists. */
        fun <T : SupportFragment> start(fgt: T): T {
            Robolectric.buildActivity(FgtHost::class.java).setup().get().loadRootFragment(R.id.fl_container, fgt)
            shadowOf(Looper.getMainLooper()).idle()
            return fgt
        }
    }
}
