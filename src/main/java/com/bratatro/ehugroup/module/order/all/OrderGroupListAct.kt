/*
 * Shows the user's order groups in a list, with last-week and this-week daily averages above it,
 * pull-to-refresh, paged load-more and an optional date-range filter. initView wires the views and
 * observers, then calls requestStatistics; each statistics emission fills the summary texts and
 * starts an auto refresh, so the list loads only after the statistics arrive. The view model's
 * refreshState drives the refresh spinner and the adapter's load-more footer, and each posts
 * emission is handed to the adapter. Dates picked in the shared time picker are kept as Date tags
 * on the two date TextViews, and searchData reads them back to reload the list for that range.
 */
package com.bratatro.ehugroup.module.order.all

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.OrderGroupSimpleInfo
import com.bratatro.ehugroup.module.order.search.SearchOrderAct
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.Calendar
import java.util.Date
import kotlin.math.max
import kotlin.math.min

class OrderGroupListAct : BaseActivity() {

    override fun getLayoutRes() = R.layout.act_order_all

    /**
     * Resolved on first access, which happens inside initView, and scoped to this activity through
     * ViewModelProvider.
     */
    private val viewModel: OrderGroupListViewModel by lazy {
        ViewModelProvider(this).get(OrderGroupListViewModel::class.java)
    }
    private val adapter = OrderGroupListAdapter()

    /**
     * Picks which view-model call a refresh makes: the first refresh uses refreshData with no date
     * range, and later ones use refresh(). It is set to false after that first call.
     */
    private var isFirst = true

    override fun initView() {

        initToolbar("我的订单")

        findViewById<RecyclerView>(R.id.rv_order_all).run {
            adapter = this@OrderGroupListAct.adapter
            this@OrderGroupListAct.adapter.setEmptyView(R.layout.layout_empty)
            // Scrolling to the list's end asks the view model for the next page, and the outcome
            // comes back through refreshState as a LOAD_MORE_* status.
            this@OrderGroupListAct.adapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    viewModel.requestLoadMore()
                }

            })
            // Only rows whose itemInfo is an OrderGroupSimpleInfo open the detail screen; month
            // header rows carry other data and are ignored.
            this@OrderGroupListAct.adapter.setOnItemClickListener { adapter, view, position ->
                val item = this@OrderGroupListAct.adapter.getItem(position)?.itemInfo
                (item as? OrderGroupSimpleInfo)?.let {
                    OrderGroupDetailAct.start(it.fid)
                }
            }
            // Tapping a month header toggles the date range panel
            this@OrderGroupListAct.adapter.setOnItemChildClickListener { adapter, view, position ->
                this@OrderGroupListAct.findViewById<FrameLayout>(R.id.ll_chose_date)?.run {
                    // isShown is true only when the panel and all its ancestors are visible, so a
                    // visible panel is hidden and a hidden one is shown.
                    val isShown = this@OrderGroupListAct.findViewById<FrameLayout>(R.id.ll_chose_date)?.isShown == true
                    visibility = if (isShown) View.GONE else View.VISIBLE
                }
            }
        }

        // The first refresh comes from autoRefresh in the statistics observer rather than from a
        // user pull.
        findViewById<SmartRefreshLayout>(R.id.sl_refresh).setOnRefreshListener {
            if (isFirst) {
                viewModel.refreshData(null, null)
                isFirst = false
            } else {
                viewModel.refresh()
            }
        }
        // isPickerStart tells the single shared picker's callback which of the two date fields to
        // fill.
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            isPickerStart = true
            pickerTimeView.show()
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            isPickerStart = false
            pickerTimeView.show()
        }
        // Tapping the panel itself flips it the same way as the month header does; while it is
        // shown, this hides it.
        findViewById<FrameLayout>(R.id.ll_chose_date).setOnClickListener {
            with(findViewById<FrameLayout>(R.id.ll_chose_date)) {
                visibility = if (isShown) View.GONE else View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            searchData()
        }
        viewModel.statisticsNetworkState.observe(this, Observer {
            NetworkError.error(this, it?.throwable)
        })
        viewModel.statistics.observe(this, Observer {
            with(findViewById<TextView>(R.id.tv_last_weekend_sell)) {
                text = "上周日均销量：" + it.lastWeekAverageDailySaleCount
            }
            with(findViewById<TextView>(R.id.tv_last_avg)) {
                text = "日均金额：" + MoneyTextUtil.getText(it.lastWeekAverageDailyAmount)
            }
            with(findViewById<TextView>(R.id.tv_current_weekend_sell)) {
                text = "本周日均销量：" + it.thisWeekAverageDailySaleCount
            }
            with(findViewById<TextView>(R.id.tv_current_avg)) {
                text = "日均金额：" + MoneyTextUtil.getText(it.thisWeekAverageDailyAmount) + "    每天0点更新"
            }
            // The list refresh runs after the statistics are shown, and again on every later
            // statistics emission.
            findViewById<SmartRefreshLayout>(R.id.sl_refresh).autoRefresh()
        })
        viewModel.networkState.observe(this, Observer {
            NetworkError.error(this, it.throwable)
        })
        viewModel.refreshState.observe(this, Observer {
            it?.run {
                // Any status other than REFRESH means a request has finished, so the spinner stops
                // on success and on failure alike.
                if (it != Status.REFRESH) {
                    findViewById<SmartRefreshLayout>(R.id.sl_refresh)?.finishRefresh()
                }
                when (it) {
                    Status.REFRESH_SUCCESS -> {
                        adapter.setRefresh(true)
                    }
                    Status.LOAD_MORE_SUCCESS -> {
                        adapter.loadMoreModule?.loadMoreComplete()
                    }
                    Status.LOAD_MORE_END -> {
                        adapter.loadMoreModule?.loadMoreEnd()
                    }
                    Status.LOAD_MORE_FAILED -> {
                        adapter.loadMoreModule?.loadMoreFail()
                    }
                    else -> {
                    }
                }
            }
        })
        viewModel.posts.observe(this) {
            // A null page is passed as an empty list, so the adapter always receives a list.
            adapter.addNewData(it ?: arrayListOf())
        }
        // Starts the chain: the statistics result triggers the first list refresh through
        // autoRefresh.
        viewModel.requestStatistics()
    }

    var isPickerStart = false
    private val pickerTimeView: TimePickerView by lazy {
        TimePickerView(PickerOptions(PickerOptions.TYPE_PICKER_TIME).apply {
            context = this@OrderGroupListAct
            // The flags turn on year, month and day and turn off hour, minute and second, so only
            // a date is picked.
            type = booleanArrayOf(true, true, true, false, false, false)
            // Uses the current time as the upper bound, so dates after today cannot be picked.
            endDate = Calendar.getInstance()
            timeSelectListener = OnTimeSelectListener { date, v ->
                if (isPickerStart) {
                    // The Date is stored in the view's tag so searchData can read it back without
                    // parsing the displayed text.
                    findViewById<TextView>(R.id.tv_start_time)?.tag = date
                    findViewById<TextView>(R.id.tv_start_time)?.text = TimeUtils.date2String(date, "yyyy-MM-dd")
                } else {
                    findViewById<TextView>(R.id.tv_end_time)?.tag = date
                    findViewById<TextView>(R.id.tv_end_time)?.text = TimeUtils.date2String(date, "yyyy-MM-dd")
                }
            }
        })
    }

    private fun searchData() {
        // Both ends must have been picked; if either tag is still null, a toast is shown and
        // nothing is loaded.
        if (findViewById<TextView>(R.id.tv_start_time).tag == null || findViewById<TextView>(R.id.tv_end_time).tag == null) {
            ToastUtils.showShort("请选择一个时间段")
            return
        }
        val startDate = findViewById<TextView>(R.id.tv_start_time).tag as Date
        val endDate = findViewById<TextView>(R.id.tv_end_time).tag as Date
        // Taking min and max means that if the start picked is later than the end, the two are
        // swapped instead of sending a reversed range.
        val startMillis = min(startDate.time, endDate.time)
        val endMillis = max(startDate.time, endDate.time)
        // Hides the panel before the reload so the refreshed list is visible.
        findViewById<FrameLayout>(R.id.ll_chose_date).visibility = View.GONE
        viewModel.refreshData(TimeUtils.millis2String(startMillis, "yyyy-MM-dd"), TimeUtils.millis2String(endMillis, "yyyy-MM-dd"))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item opens the search screen, because the item is not checked.
        ActivityUtils.startActivity(SearchOrderAct::class.java)
        return true
    }
}
