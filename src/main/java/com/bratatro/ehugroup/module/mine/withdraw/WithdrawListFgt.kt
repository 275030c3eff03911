/*
 * Shows a withdraw-record list that supports pull-to-refresh and scroll-to-load-more. User
 * gestures call into WithdrawListViewModel, and its refreshState and recordList LiveData drive the
 * refresh spinner, the load-more footer and the rows. The first load is requested at the end of
 * initAction, after both observers are registered.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.repository.Status
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import androidx.recyclerview.widget.RecyclerView

class WithdrawListFgt : BaseFragment() {

    /**
     * Lazy, so the view model is obtained on first use; it is scoped to this fragment and survives
     * configuration changes.
     */
    private val viewModel: WithdrawListViewModel by lazy {
        ViewModelProviders.of(this).get(WithdrawListViewModel::class.java)
    }
    private val adapter = WithdrawAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_withdraw_list, container, false)
    }

    override fun initView(view: View) {
        initToolbar(getString(R.string.withdraw_record))
        initAction()
    }

    private fun initAction() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // This only asks the view model for more; the footer's final state is set later by the
        // LOAD_MORE_* branches of the refreshState observer.
        adapter.loadMoreModule.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }
        // The spinner keeps running until REFRESH_SUCCESS or REFRESH_FAILED arrives in the
        // observer below.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.refresh()
        }
        // Refresh outcomes end the pull-to-refresh spinner, with false marking it failed;
        // load-more outcomes set the adapter's footer to complete, end or failed; any other status
        // is ignored.
        viewModel.refreshState.observe(this, Observer { it ->
            when (it) {
                Status.REFRESH_SUCCESS -> {
                    adapter.setWaitRefresh(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                }
                Status.REFRESH_FAILED -> {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh(false)
                }
                Status.LOAD_MORE_SUCCESS -> {
                    adapter.loadMoreModule.loadMoreComplete()
                }
                Status.LOAD_MORE_END -> {
                    adapter.loadMoreModule.loadMoreEnd()
                }
                Status.LOAD_MORE_FAILED -> {
                    adapter.loadMoreModule.loadMoreFail()
                }
                else -> {}
            }
        })
        // Each non-null list from the current Listing goes to the adapter, and null emissions are
        // skipped.
        viewModel.recordList.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            adapter.addNewData(it)
        })
        // Passes null for both time bounds and creates the Listing that refresh and load-more act
        // on; until it is set, both gestures do nothing.
        viewModel.refreshData(null, null)
    }

    companion object {
        @JvmStatic
        fun getInstance(): WithdrawListFgt {
            return WithdrawListFgt()
        }
    }

}
