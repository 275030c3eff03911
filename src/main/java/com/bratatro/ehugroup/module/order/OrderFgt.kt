/*
 * Hosts the order screen, with a four-tab header above a child list fragment. Tab clicks are not
 * handled locally but posted over EventBus as GoodsListStatusChangeEvent with status 1 to 4. This
 * fragment's main-thread subscriber reacts by highlighting the matching tab, so any other poster
 * of the event also moves the highlight.
 */
package com.bratatro.ehugroup.module.order

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.FragmentUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.eventbus.GoodsListStatusChangeEvent
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.fgt_order.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderFgt : BaseFragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fgt_order, container, false)

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.16f)
            .init()
    }

    override fun initView(view: View) {
        initToolbar("订单")
        // Leaves the toolbar with no navigation icon, whatever initToolbar set.
        toolbar?.navigationIcon = null

        view.fl_sale.setOnClickListener(this)
        view.fl_wait_pull.setOnClickListener(this)
        view.fl_over.setOnClickListener(this)
        view.fl_cancel.setOnClickListener(this)

        FragmentUtils.add(
            childFragmentManager, OrderListFgt(),
            R.id.fl_container
        )

        registerEvent()
        // Runs after registerEvent and posts status 2, so the screen opens with the second tab
        // highlighted through the same event path a tap uses.
        onClick(view.fl_wait_pull)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        // For example, tapping fl_over posts status 3, and views with any other id post nothing.
        when (v.id) {
            R.id.fl_sale -> EventBus.getDefault().post(GoodsListStatusChangeEvent(1))
            R.id.fl_wait_pull -> EventBus.getDefault().post(GoodsListStatusChangeEvent(2))
            R.id.fl_over -> EventBus.getDefault().post(GoodsListStatusChangeEvent(3))
            R.id.fl_cancel -> EventBus.getDefault().post(GoodsListStatusChangeEvent(4))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeListStatus(event: GoodsListStatusChangeEvent) {
        setTabTextColor(event.goodsStatus)
        // view is null once the fragment's view is gone, so the selection updates are skipped
        // then.
        view?.let {
            it.fl_sale.isSelected = event.goodsStatus == 1
            it.fl_wait_pull.isSelected = event.goodsStatus == 2
            it.fl_over.isSelected = event.goodsStatus == 3
            it.fl_cancel.isSelected = event.goodsStatus == 4
        }
    }

    /**
     * The selected tab's text turns black and the rest turn grey; a status outside 1 to 4 greys
     * all four.
     */
    private fun setTabTextColor(selectedIndex: Int) {
        view?.tv_sale_tag?.setTextColor(
            Color.parseColor(
                if (selectedIndex == 1)
                    "#000000" else "#999999"
            )
        )
        view?.tv_wait_pull_tag?.setTextColor(
            Color.parseColor(
                if (selectedIndex == 2)
                    "#000000" else "#999999"
            )
        )
        view?.tv_over_tag?.setTextColor(
            Color.parseColor(
                if (selectedIndex == 3)
                    "#000000" else "#999999"
            )
        )
        view?.tv_cancel_tag?.setTextColor(
            Color.parseColor(
                if (selectedIndex == 4)
                    "#000000" else "#999999"
            )
        )
    }

    companion object {

        @JvmStatic
        fun newInstance(): OrderFgt {
            return OrderFgt()
        }
    }
}
