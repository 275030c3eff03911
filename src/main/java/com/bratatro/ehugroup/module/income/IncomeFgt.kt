/*
 * Shows a paged income list that can be filtered by month, with IncomeListViewModel holding the
 * data and request state. Pull-to-refresh, load-more and the month picker each call into the view
 * model. Results come back through two LiveData streams: refreshState moves the refresh spinner
 * and load-more footer, and posts passes each batch of rows to the adapter. The first load starts
 * from initView with no month, and choosing a month later reloads with a year-month string.
 */
package com.bratatro.ehugroup.module.income

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.repository.Status
import com.github.carecluse.superutil.TimeUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fgt_income.view.*

import java.util.Calendar
import java.util.Date
import com.chad.library.adapter.base.listener.OnLoadMoreListener

class IncomeFgt : BaseFragment() {

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so it is created on
     * first access and reused while the fragment lives.
     */
    val viewModel by lazy { ViewModelProviders.of(this).get(IncomeListViewModel::class.java) }

    private val adapter = IncomeListAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fgt_income, container, false)

    /**
     * Built lazily on the first menu tap and then reused, so the picker keeps its last state
     * between openings.
     */
    private val pickerMonthView by lazy {
        PickerOptions(PickerOptions.TYPE_PICKER_TIME).run {
            context = _mActivity
            // In the pickerview library the flags stand for year, month, day, hour, minute and
            // second, so only year and month columns appear.
            type = booleanArrayOf(true, true, false, false, false, false)
            // Months after the current one can't be picked.
            endDate = Calendar.getInstance()
            timeSelectListener = object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View) {
                    // The "yyyy-MM" pattern gives a four-digit year, a dash and a two-digit month,
                    // which becomes the new filter for a full reload.
                    viewModel.refreshData(TimeUtils.date2String(date, "yyyy-MM"))
                }
            }
            TimePickerView(this)
        }
    }

    override fun initView(view: View) {
        initToolbar(getString(R.string.income_statistics))
        toolbar?.setBackgroundColor(Color.TRANSPARENT)
        setHasOptionsMenu(true)

        view.rv_income_list.adapter = adapter

        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The outcome returns through refreshState as LOAD_MORE_SUCCESS, LOAD_MORE_END or
                // LOAD_MORE_FAILED.
                viewModel.requestLoadMore()
            }
        })

        view.sl_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel.refresh()
            }
        })

        viewModel.refreshState.observe(this@IncomeFgt, Observer {
            if (it != null) {
                // Every status except REFRESH ends the pull gesture, so load-more results also
                // stop a refresh spinner that is still showing.
                if (it != Status.REFRESH)
                    view.sl_refresh?.finishRefresh()
                when (it) {
                    Status.REFRESH_SUCCESS -> adapter.setRefresh(true)
                    Status.LOAD_MORE_SUCCESS -> adapter.loadMoreModule.loadMoreComplete()
                    Status.LOAD_MORE_END -> adapter.loadMoreModule.loadMoreEnd()
                    Status.LOAD_MORE_FAILED -> adapter.loadMoreModule.loadMoreFail()
                    else -> {}
                }
            }
        })

        viewModel.posts.observe(this@IncomeFgt, Observer {
            // Every emitted batch is passed to addNewData; the adapter decides how it merges with
            // the rows it already holds.
            adapter.addNewData(it)
        })

        // The first load passes no month string; a choice in the picker later calls the same
        // method with one.
        viewModel.refreshData(null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is cleared before the single date item is added, so the date item appears only
        // once even if the menu is built again.
        menu.clear()
        menu.add(0, 0, 0, R.string.chose_date).setIcon(R.drawable.riliheise)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item id isn't checked, because the date chooser is the only item this fragment adds.
        pickerMonthView.show()
        return true
    }
}
