/*
 * Hosts the three bottom tabs and switches between them when the radio group changes. The
 * fragments array and currentPosition together track which tab is showing, and every switch shows
 * the new tab and hides the old one. EventBus subscribers let other screens select a tab or start
 * a fragment. Push messages arrive either as the activity's "PUSH_MSG" extra or as a sticky
 * NoticeActionEvent, and both go to doNotification, which parses the message as JSON.
 */
package com.bratatro.ehugroup.module.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.eventbus.GoodsListStatusChangeEvent
import com.bratatro.ehugroup.eventbus.NoticeActionEvent
import com.bratatro.ehugroup.eventbus.StartFragmentEvent
import com.bratatro.ehugroup.eventbus.TabSelectedEvent

import me.yokeyword.fragmentation.SupportFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MainFragment : BaseFragment() {

    /**
     * Slot N holds the fragment for the Nth button in the radio group: FirstFgt, SecondFgt, then
     * ThirdFgt.
     */
    private val fragments by lazy { arrayOfNulls<SupportFragment>(3) }
    /**
     * Starts at 0 because loadMultipleRootFragment below shows slot 0 first.
     */
    private var currentPosition = 0

    companion object {
        @JvmStatic
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fgt_main, container, false)
        // Runs in onCreateView, so event registration and the tab listener are in place before
        // initView runs.
        initAction(view)
        return view
    }

    override fun initView(view: View) {
        // A FirstFgt already in the child manager means a restored state. The existing tab
        // fragments are reused instead of being added again.
        val firstFragment = findChildFragment(FirstFgt::class.java)
        if (firstFragment == null) {
            fragments[0] = FirstFgt.newInstance()
            fragments[1] = SecondFgt.newInstance()
            fragments[2] = ThirdFgt.newInstance()

            // The 0 argument makes fragments[0] the visible tab and leaves the other two hidden.
            loadMultipleRootFragment(R.id.fl_container, 0,
                    fragments[0],
                    fragments[1],
                    fragments[2]
            )
        } else {
            fragments[0] = firstFragment
            fragments[1] = findChildFragment(SecondFgt::class.java)
            fragments[2] = findChildFragment(ThirdFgt::class.java)
        }
    }

    private fun reselectedTab(position: Int) {

    }

    private fun initAction(view: View?) {
        registerEvent()
        view?.let {
            it.findViewById<RadioGroup>(R.id.rg_home_tab)?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, id: Int) {
                    // The position is the checked button's child index, not its id, so the button
                    // order in the layout must match the fragments array. For example, checking
                    // the third button gives 2.
                    val tabPosition = group.indexOfChild(view.findViewById(group.checkedRadioButtonId))

                    if (currentPosition == tabPosition) {
                        reselectedTab(tabPosition)

                    } else {
                        // The first argument is shown and the second hidden; currentPosition is
                        // updated afterwards so the next switch hides the correct fragment.
                        showHideFragment(fragments[tabPosition], fragments[currentPosition])
                        currentPosition = tabPosition

                    }
                }
            })
        }
    }

    override fun onSupportVisible() {
        val msg = _mActivity.intent.getStringExtra("PUSH_MSG")
        if (!msg.isNullOrBlank()) {
            // Consumed, so showing this fragment again doesn't handle the same push again.
            _mActivity.intent.removeExtra("PUSH_MSG")
            doNotification(msg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSelected(event: TabSelectedEvent) {
        // Any position other than 0 or 1, negatives included, selects the mine tab.
        val checkId = when (event.position) {
            0 -> R.id.rb_home
            1 -> R.id.rb_goods_mgt
            else -> R.id.rb_mine
        }
        // Checking the button fires the group's change listener, which performs the actual
        // fragment switch.
        view?.findViewById<RadioGroup>(R.id.rg_home_tab)?.check(checkId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startFragment(event: StartFragmentEvent) {
        // A requestCode of 0 means a plain start; any other value starts the fragment for a result
        // with that code.
        if (event.requestCode == 0) {
            start(event.fragment)
        } else {
            startForResult(event.fragment, event.requestCode)
        }
    }

    /**
     * Being sticky, a notice posted before this subscriber registers is still delivered. It is
     * removed only after a non-blank message is handled, so a blank notice stays sticky.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNoticeEvent(event: NoticeActionEvent) {
        if (!event.message.isNullOrBlank()) {
            doNotification(event.message!!)
            EventBus.getDefault().removeStickyEvent(NoticeActionEvent::class.java)
        }
    }

    private fun doNotification(msg: String) {
        try {
            val ob = JSONObject(msg)
            // Only type 1 is acted on; other types are ignored. Invalid JSON or a missing "type"
            // key throws and is caught below.
            when (ob.getInt("type")) {
                1 -> {
                    // Switching to the goods tab goes through the radio group, so the same
                    // listener path as a user tap runs.
                    view?.findViewById<RadioGroup>(R.id.rg_home_tab)?.check(R.id.rb_goods_mgt)
                    EventBus.getDefault().post(GoodsListStatusChangeEvent(2))
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Log.e("LOG", "Message 处理消息通知失败：${e.message}")
            // A notice that fails to parse is dropped too, so it isn't delivered again on the next
            // registration.
            EventBus.getDefault().removeStickyEvent(NoticeActionEvent::class.java)
        }
    }
}
