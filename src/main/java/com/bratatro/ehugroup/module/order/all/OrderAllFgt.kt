/*
 * Shows the user's orders in a paged, pull-to-refresh list that can be filtered by a date range.
 * initView connects the adapter, refresh layout and date labels to OrderAllListViewModel, observes
 * its refresh state and posts, and then asks for a first page with no dates. Both date labels
 * share one lazily built picker, and isPickerStart decides which label gets the chosen date. The
 * chosen date is kept as a Date in that label's tag, and searchData reads the tags, orders them
 * and sends them as yyyy-MM-dd strings to refreshData.
 */
package com.bratatro.ehugroup.module.order.all

import android.annotation.SuppressLint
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
import com.bratatro.ehugroup.data.model.OrderRecord
import com.bratatro.ehugroup.repository.Status
import com.github.carecluse.superutil.TimeUtils
import com.github.carecluse.superutil.ToastUtils
import kotlinx.android.synthetic.main.fgt_order_all.view.*

import java.util.Calendar
import java.util.Date
import com.chad.library.adapter.base.listener.OnLoadMoreListener

class OrderAllFgt : BaseFragment() {
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(OrderAllListViewModel::class.java)
    }
    private val adapter = OrderAllListAdapter()

    /**
     * Built on first show. It offers only year, month and day columns, and endDate set to the
     * current time stops later dates from being picked.
     */
    private val pickerTimeView: TimePickerView by lazy {
        //时间选择器
        TimePickerView(PickerOptions(PickerOptions.TYPE_PICKER_TIME).apply {
            context = _mActivity
            //年月日
            type = booleanArrayOf(true, true, true, false, false, false)
            endDate = Calendar.getInstance()
            // The Date goes into the tag so searchData can read it back without parsing the label
            // text.
            timeSelectListener = OnTimeSelectListener { date, _ ->
                if (isPickerStart) {
                    view?.tv_start_time?.tag = date
                    view?.tv_start_time?.text = TimeUtils.date2String(date, "yyyy-MM-dd")
                } else {
                    view?.tv_end_time?.tag = date
                    view?.tv_end_time?.text = TimeUtils.date2String(date, "yyyy-MM-dd")
                }
            }
        })
    }

    /**
     * Set by each label's click listener just before show(), so the shared picker callback knows
     * which label to fill.
     */
    var isPickerStart = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?)
            : View? = inflater.inflate(R.layout.fgt_order_all, container, false)

    override fun initView(view: View) {
        initToolbar("我的订单")
        setHasOptionsMenu(true)
        view.rv_order_all.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                viewModel.requestLoadMore()
            }
        })
        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.getItem(position).itemInfo as? OrderRecord
            data?.let { startFragment(OrderDetailFgt.newInstance(it.orderId)) }
        }
        view.sl_refresh.setOnRefreshListener {
            viewModel.refresh()
        }
        view.tv_start_time.setOnClickListener {
            isPickerStart = true
            pickerTimeView.show()
        }
        view.tv_end_time.setOnClickListener {
            isPickerStart = false
            pickerTimeView.show()
        }
        view.ll_chose_date.setOnClickListener {
            view.ll_chose_date.visibility = if (view.ll_chose_date.isShown) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        view.tv_search.setOnClickListener {
            searchData()
        }
        // A null status is skipped. Every status except REFRESH stops the refresh spinner, and
        // load-more statuses are then passed on to the adapter's load-more module.
        viewModel.refreshState.observe(this, Observer<Status> {
            if (it == null) return@Observer
            if (it != Status.REFRESH) view.sl_refresh?.finishRefresh()
            when (it) {
                Status.REFRESH_SUCCESS -> adapter.setWaitRefresh(true)
                Status.LOAD_MORE_SUCCESS -> adapter.loadMoreModule.loadMoreComplete()
                Status.LOAD_MORE_END -> adapter.loadMoreModule.loadMoreEnd()
                Status.LOAD_MORE_FAILED -> adapter.loadMoreModule.loadMoreFail()
                else -> {

                }
            }
        })
        viewModel.posts.observe(this, Observer {
            adapter.addNewData(it)
        })

        // The first load passes null for both dates, unlike searchData, which sends formatted
        // strings.
        viewModel.refreshData(null, null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first leaves this single date item as the whole menu.
        menu.clear()
        menu.add(0, 0, 0, R.string.chose_date).setIcon(R.drawable.riliheise)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER or MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected menu item toggles the date panel, the same as tapping the panel itself, and
        // returning true consumes the event.
        view?.ll_chose_date?.visibility = if (view?.ll_chose_date?.isShown == true) {
            View.GONE
        } else {
            View.VISIBLE
        }
        return true
    }

    @SuppressLint("SetTextI18n")
    private fun searchData() {
        val view = view ?: return
        // Each tag stays null until a date has been picked for that label.
        val startTag = view.tv_start_time.tag as Date?
        val endTag = view.tv_end_time.tag as Date?
        if (startTag == null || endTag == null) {
            ToastUtils.showShortToast("请选择一个时间段")
            return
        }
        val startTime = startTag.time
        val endTime = endTag.time
        // Sorting the two times means an end date picked before the start date still gives a valid
        // range.
        val min = Math.min(startTime, endTime)
        val max = Math.max(startTime, endTime)
        // One calendar month is added to the earlier date. For example, with a start on the 10th,
        // an end on the 10th of the next month passes, but the 11th is rejected.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = min
        calendar.add(Calendar.MONTH, 1)
        if (calendar.timeInMillis < max) {
            ToastUtils.showShortToast("时间范围不能超过一个月")
            return
        }
        // The panel is hidden before the filtered reload starts.
        view.ll_chose_date.visibility = View.GONE
        viewModel.refreshData(TimeUtils.millis2String(min, "yyyy-MM-dd"),
                TimeUtils.millis2String(max, "yyyy-MM-dd"))
    }
}
