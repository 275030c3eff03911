/*
 * Acts as the home tab's container: it inflates an empty frame and, on its first lazy init, loads
 * HomeFgt as the root child unless one already exists.
 */
package com.bratatro.ehugroup.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseMainFragment
import com.bratatro.ehugroup.module.home.HomeFgt

/**
 * Tab首页
 */
class FirstFgt : BaseMainFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): FirstFgt {
            return FirstFgt()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.layout_single_frame, container, false)

    override fun initView(view: View) {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // When state is restored, a HomeFgt is already in the child manager, so a second one is
        // not stacked on top of it.
        if (findChildFragment(HomeFgt::class.java) == null) {
            loadRootFragment(R.id.fl_container, HomeFgt.newInstance())
        }
    }
}
