/*
 * Shows income statistics as a pull-to-refresh list backed by IncomeListViewModel. initView
 * connects load-more and day-row taps to the view model and the order detail screen. It observes
 * refresh state to close the spinner and drive the load-more footer, and it observes posts to feed
 * the adapter. The autoRefresh call at the end starts the first load through the same refresh
 * listener.
 */
package com.bratatro.ehugroup.module.income

import android.graphics.Color
import android.view.Menu
import android.view.MenuItem

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.IncomeMonth
import com.bratatro.ehugroup.module.income.detail.GoodsOrderDetailAct
import com.bratatro.ehugroup.module.mine.withdraw.RewardAct
import com.bratatro.ehugroup.request.Status
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class IncomeStatisticsAct : BaseActivity() {

    /**
     * lazy holds off on creating the view model until initView first uses it.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(IncomeListViewModel::class.java) }
    private val adapter = IncomeListAdapter()

    override fun getLayoutRes(): Int = R.layout.act_income_statistics

    override fun initView() {
        initToolbar(getString(R.string.income_statistics))
        getToolbar()?.let {
            it.setBackgroundColor(Color.TRANSPARENT)
        }
        val rvList = findViewById<RecyclerView>(R.id.rv_income_list)
        rvList.adapter = adapter
        adapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }
        adapter.setOnItemChildClickListener { _, _, position ->
            val incomeMultiple = adapter.data[position]
            // Day rows need a non-null completeDay, and the !! throws if it is missing.
            GoodsOrderDetailAct.start((incomeMultiple.itemInfo as IncomeMonth).completeDay!!)
        }
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.sl_refresh)
        refreshLayout.setOnRefreshListener {
            // Each pull builds a whole new Listing for a null month instead of calling refresh on
            // the current one.
            viewModel.refreshData(null)
        }
        viewModel.refreshState.observe(this) {
            if (it == null) return@observe
            // Every state except REFRESH, load-more results included, closes the pull-to-refresh
            // indicator.
            if (it == Status.REFRESH) {
            } else {
                findViewById<SmartRefreshLayout>(R.id.sl_refresh)?.finishRefresh()
            }

            when (it) {
                Status.REFRESH_SUCCESS -> adapter.setRefresh(true)
                Status.LOAD_MORE_SUCCESS -> adapter.loadMoreModule?.loadMoreComplete()
                Status.LOAD_MORE_END -> adapter.loadMoreModule?.loadMoreEnd()
                Status.LOAD_MORE_FAILED -> adapter.loadMoreModule?.loadMoreFail()
                else -> {
                }
            }
        }
        viewModel.posts.observe(this) {
            // A null list is replaced with an empty one, so the adapter always receives a list.
            adapter.addNewData(it ?: arrayListOf())
        }

        // This fires the refresh listener above, which creates the first Listing, and without it
        // no data loads.
        findViewById<SmartRefreshLayout>(R.id.sl_refresh).autoRefresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_cash, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item opens RewardAct with 1, since the item is not checked.
        RewardAct.start(1)
        return true
    }

}
