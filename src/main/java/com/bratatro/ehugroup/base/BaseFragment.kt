package com.bratatro.ehugroup.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.eventbus.StartFragmentEvent
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus

/**
 * Base of the fragments: initView(view) runs once the view exists, initImmersionBar() whenever the
 * fragment is shown (the tabs are switched by show/hide). On Fragmentation's SupportFragment, for
 * the fragments that start and pop each other.
 */
abstract class BaseFragment : SupportFragment() {

    var mActivity: Activity? = null
    var toolbar: Toolbar? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as? Activity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        if (!isHidden) initImmersionBar()
    }

    abstract fun initView(view: View)

    open fun initImmersionBar() {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) initImmersionBar()
    }

    /**
     * Makes the view's R.id.toolbar the activity's action bar (for this fragment's options menu),
     * with the title in its R.id.tv_title when it has one, and a back arrow that pops this fragment.
     */
    fun initToolbar(title: String) {
        val bar = view?.findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbar = bar
        val tvTitle = bar.findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = title
        (activity as? AppCompatActivity)?.run {
            setSupportActionBar(bar)
            supportActionBar?.setDisplayShowTitleEnabled(tvTitle == null)
            supportActionBar?.title = title
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        bar.setNavigationOnClickListener { pop() }
    }

    /**
     * Starts a fragment over the whole screen: the main fragment of the tabs starts it when there
     * is one (StartFragmentEvent), else it goes on top of this one.
     */
    fun startFragment(fragment: BaseFragment) {
        if (EventBus.getDefault().hasSubscriberForEvent(StartFragmentEvent::class.java)) {
            EventBus.getDefault().post(StartFragmentEvent(fragment, 0, 0))
        } else {
            start(fragment)
        }
    }

    /** Registers this fragment's @Subscribe methods on the default EventBus; safe to call again. */
    fun registerEvent() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    fun unRegisterEvent() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        unRegisterEvent()
        super.onDestroy()
    }
}
