package com.bratatro.ehugroup.order

import android.content.Intent
import android.os.Bundle
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import me.yokeyword.fragmentation.SupportFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Test host of one other-version fragment, as OrderDetailActivity hosts OrderDetailFgt: the
 * fragment class named in the Intent's "fgt", the Intent's extras as its arguments.
 */
class FgtHost : BaseActivity() {
    override fun getLayoutRes() = R.layout.layout_single_frame

    override fun initAction() {
        val fragment = Class.forName(intent.getStringExtra("fgt")!!).newInstance() as SupportFragment
        fragment.arguments = intent.extras
        loadRootFragment(R.id.fl_container, fragment)
    }

    companion object {
        fun open(fragment: Class<out SupportFragment>, args: Bundle = Bundle()): FgtHost {
            val intent = Intent(RuntimeEnvironment.getApplication(), FgtHost::class.java).putExtras(args).putExtra("fgt", fragment.name)
            return Robolectric.buildActivity(FgtHost::class.java, intent).setup().get()
        }
    }
}
