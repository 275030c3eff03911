/*
 * Hosts the order-detail fragment in a single-frame layout and sets up its own transparent status
 * bar with dark icons. The fragment is only added when none is already attached.
 */
package com.bratatro.ehugroup.module.order

import android.os.Bundle

import cn.magicwindow.mlink.annotation.MLinkDefaultRouter

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.module.order.all.OrderDetailFgt
import com.gyf.immersionbar.ImmersionBar

@MLinkDefaultRouter
class OrderDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_single_frame)
    }

    override fun init(savedInstanceState: Bundle?) {
        // The base class's bar handling is switched off and this screen's ImmersionBar setup runs
        // before super.init.
        setUseImmersionBar(false)
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(true, 0.16f)
            .init()
        super.init(savedInstanceState)
    }

    override fun initAction() {
        super.initAction()
        // After recreation the fragment may already be restored, and this check keeps a second
        // copy from being added.
        if (findFragment(OrderDetailFgt::class.java) == null) {
            loadRootFragment(
                R.id.fl_container,
                OrderDetailFgt.newInstance(intent.getLongExtra("orderId",0)))
        }
    }
}
