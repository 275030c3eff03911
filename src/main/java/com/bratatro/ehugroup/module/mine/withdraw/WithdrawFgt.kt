/*
 * Shows the withdrawal screen: a paged list of withdrawal records with pull-to-refresh and
 * load-more, plus the bound WeChat account's avatar and nickname. initView wires the clicks and
 * list callbacks, then calls initAction, which creates the view model and observes its auth,
 * refresh-state and record streams. Each time the fragment becomes visible it asks for the records
 * and the auth info again. Tapping the account views opens ReceiptInfoFgt with the last auth info,
 * but only when the cached user's parentId is 0. Tapping the record label opens an explanation
 * popup.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.widget.easypopup.EasyPopup
import com.github.carecluse.superutil.ScreenUtils
import kotlinx.android.synthetic.main.dlg_withdraw_explain.view.*
import kotlinx.android.synthetic.main.fgt_withdraw.view.*

/**
 * Desp   : 提现
 */
class WithdrawFgt : BaseFragment(), View.OnClickListener {
    private lateinit var viewModel: WithdrawViewModel
    private val adapter = WithdrawAdapter()
    // Holds the last value from getWxAuth and stays null until it arrives. It is passed on to
    // ReceiptInfoFgt as it is, null included.
    private var authInfo: WXAuth? = null

    companion object {
        @JvmStatic
        fun getInstance() = WithdrawFgt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_withdraw, container, false)
    }

    override fun initView(view: View) {
        initToolbar(getString(R.string.withdraw))
        with(view) {
            tv_withdraw_record?.setOnClickListener(this@WithdrawFgt)
            tv_bind_wx?.setOnClickListener(this@WithdrawFgt)
            iv_wx_avatar?.setOnClickListener(this@WithdrawFgt)
            tv_wx_nickname?.setOnClickListener(this@WithdrawFgt)
            //recycler view
            recycler_view.layoutManager = LinearLayoutManager(_mActivity)
            recycler_view.adapter = adapter
            adapter.setEmptyView(R.layout.layout_empty)
            // viewModel is assigned only later, in initAction. These lambdas read it only when
            // they fire.
            adapter.loadMoreModule.setOnLoadMoreListener { viewModel.requestLoadMore() }
            //refresh layout
            refresh_layout.setOnRefreshListener { viewModel.refresh() }
        }
        initAction()
    }

    private fun initAction() {
        viewModel = ViewModelProviders.of(this).get(WithdrawViewModel::class.java)
        with(viewModel) {
            // The status of the auth request drives a progress display through NetworkError.
            getWxAuthStatus.observe(this@WithdrawFgt, Observer { NetworkError.statusWithProgress(_mActivity, it) })
            getWxAuth.observe(this@WithdrawFgt, Observer {
                authInfo = it
                inflateUI(it)
            })
            refreshState.observe(this@WithdrawFgt, Observer {
                when (it) {
                    Status.REFRESH_SUCCESS -> {
                        // A successful refresh flags the adapter through setWaitRefresh and stops
                        // the spinner. A failed refresh stops the spinner with a failed result.
                        adapter.setWaitRefresh(true)
                        view?.refresh_layout?.finishRefresh()
                    }
                    Status.REFRESH_FAILED -> view?.refresh_layout?.finishRefresh(false)
                    // Each load-more state maps one to one onto the matching call of the adapter's
                    // load-more module.
                    Status.LOAD_MORE_SUCCESS -> adapter.loadMoreModule.loadMoreComplete()
                    Status.LOAD_MORE_END -> adapter.loadMoreModule.loadMoreEnd()
                    Status.LOAD_MORE_FAILED -> adapter.loadMoreModule.loadMoreFail()
                    else -> {}
                }
            })
            recordList.observe(this@WithdrawFgt, Observer {
                // A null list is ignored, and the adapter keeps its current rows.
                if (null != it)
                    adapter.addNewData(it)
            })
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        with(viewModel) {
            // Passing null for both times asks for records with no time range, and this runs on
            // every return to the screen.
            refreshData(beginTime = null, endTime = null)
            requestAuthInfo()
        }
    }

    private fun inflateUI(info: WXAuth) {
        // Runs only once auth info has arrived. It swaps the bind prompt for the avatar and
        // nickname.
        view?.tv_bind_wx?.visibility = View.GONE
        view?.iv_wx_avatar?.visibility = View.VISIBLE
        view?.tv_wx_nickname?.visibility = View.VISIBLE
        GlideApp.with(this)
            .load(info.avatar)
            .simpleCircleOptions()
            .into(view?.iv_wx_avatar!!)
        view?.tv_wx_nickname?.text = info.nickName
    }

    //提现说明
    private fun showExplainDlg() {
        // The popup is centered and 80% of the screen wide, so a 1080 px screen gives 864 px.
        // Outside touches are disabled, which leaves iv_close as the only way to dismiss it.
        EasyPopup.create(_mActivity)
            .setContentView(R.layout.dlg_withdraw_explain)
            .setAnimationStyle(R.style.AnimBottom)
            .setOnViewListener { view, easyPopup ->
                view.iv_close.setOnClickListener { easyPopup.dismiss() }
            }
            .setFocusAndOutsideEnable(false)
            .setBackgroundDimEnable(true)
            .setWidth((ScreenUtils.getScreenWidth() * 0.8).toInt())
            .showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    override fun onClick(v: View?) {
        // The user is read from the cache on each click, so parentId always reflects the current
        // cache.
        val userInfo = CacheMgt.queryUser()
        val parentId = userInfo?.user?.parentId
        when (v?.id) {
            R.id.tv_withdraw_record -> showExplainDlg()
            // A null or nonzero parentId makes these taps do nothing.
            R.id.tv_bind_wx, R.id.iv_wx_avatar, R.id.tv_wx_nickname -> if (null != parentId && parentId == 0) {
                val fgt = ReceiptInfoFgt.getInstance(authInfo)
                startFragment(fgt)
            }
        }
    }

}
