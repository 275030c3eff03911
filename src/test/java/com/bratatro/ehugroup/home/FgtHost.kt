package com.bratatro.ehugroup.home

import android.os.Looper
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import me.yokeyword.fragmentation.SupportFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test host of one other-version fragment (nothing starts them): the root of its Fragmentation stack. */
class FgtHost : BaseActivity() {
    override fun getLayoutRes() = R.layout.layout_single_frame

    companion object {
        fun <T : SupportFragment> start(fgt: T): FgtHost {
            val host = Robolectric.buildActivity(FgtHost::class.java).setup().get()
            host.loadRootFragment(R.id.fl_container, fgt)
            shadowOf(Looper.getMainLooper()).idle()
            return host
        }
    }
}
