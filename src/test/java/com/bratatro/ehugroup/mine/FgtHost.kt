package com.bratatro.ehugroup.mine

import android.os.Looper
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import me.yokeyword.fragmentation.SupportFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host Activity of one other-version fragment (nothing in the app starts them any more): loads
 * the fragment as the root of its Fragmentation stack.
 */
class FgtHost : BaseActivity() {
    override fun getLayoutRes() = R.layout.layout_single_frame

    companion object {
        /** Starts a host with fgt in it; returns fgt once its view exists. */
        fun <T : SupportFragment> start(fgt: T): T {
            Robolectric.buildActivity(FgtHost::class.java).setup().get().loadRootFragment(R.id.fl_container, fgt)
            shadowOf(Looper.getMainLooper()).idle()
            return fgt
        }
    }
}
