package com.bratatro.ehugroup.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseMainFragment
import com.bratatro.ehugroup.module.order.OrderFgt

/**
 * Tab订单 (the orders tab; OrderFgt in a single frame)
 */
class SecondFgt : BaseMainFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): SecondFgt {
            return SecondFgt()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.layout_single_frame, container, false)

    override fun initView(view: View) {
    }

    /**
     * Runs when this tab is first shown. The check keeps a restored OrderFgt from getting a second
     * copy.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (findChildFragment(OrderFgt::class.java) == null) {
            loadRootFragment(R.id.fl_container, OrderFgt.newInstance())
        }
    }
}
