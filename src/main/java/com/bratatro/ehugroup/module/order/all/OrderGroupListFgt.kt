/*
 * Shows a paged list of order groups that can be filtered by an "all" / "wait pick" toggle or by a
 * date range, and opens a detail page when a row is tapped. initView connects the adapter's
 * load-more and the pull-to-refresh to the view model, observes refreshState to end the refresh
 * and load-more indicators, and passes each posts emission to adapter.addNewData. It then requests
 * the first, unfiltered page. Picked dates are kept as Date objects in the tags of the start and
 * end TextViews, and searchData reads them back from there.
 */
package com.bratatro.ehugroup.module.order.all

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.model.OrderGroupSimpleInfo
import com.bratatro.ehugroup.repository.Status
import com.github.carecluse.superutil.TimeUtils
import com.github.carecluse.superutil.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar
import java.util.Date
import androidx.recyclerview.widget.RecyclerView

class OrderGroupListFgt : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_order_all, container, false)
    }

    /**
     * Created on first access and scoped to this fragment, so every listener and observer below
     * uses the same instance.
     */
    private val viewModel by lazy { ViewModelProviders.of(this)[OrderGroupListViewModel::class.java] }

    private val adapter = OrderGroupListAdapter()

    override fun initView(view: View) {
        initToolbar("我的订单")

        setHasOptionsMenu(true)
        view.findViewById<RecyclerView>(R.id.rv_order_all).adapter = adapter
        // Only asks for the next page; the result comes back through refreshState and posts.
        adapter.loadMoreModule.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val itemInfo = adapter.getItem(position).itemInfo
            // Only rows whose itemInfo is an OrderGroupSimpleInfo open the detail page; taps on
            // other rows do nothing.
            if (itemInfo is OrderGroupSimpleInfo)
                startFragment(OrderGroupDetailFgt.newInstance(itemInfo.fid))
        }
        adapter.setOnItemChildClickListener { _, _, _ ->
            view.findViewById<FrameLayout>(R.id.ll_chose_date)?.run {
                // isShown is also false when an ancestor is hidden, so in that case this branch
                // makes the panel VISIBLE.
                val shown = view.findViewById<FrameLayout>(R.id.ll_chose_date)?.isShown
                this.visibility = if (shown == true) View.GONE else View.VISIBLE
            }
        }
        view.findViewById<SmartRefreshLayout>(R.id.sl_refresh).setOnRefreshListener {
            viewModel.refresh()
        }

        view.findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            isPickerStart = true
            pickerTimeView.show()
        }
        view.findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            isPickerStart = false
            pickerTimeView.show()
        }
        view.findViewById<FrameLayout>(R.id.ll_chose_date).setOnClickListener {
            view.findViewById<FrameLayout>(R.id.ll_chose_date).run {
                // The panel is visible when it is tapped, so in practice a tap on it hides it.
                this.visibility = if (view.findViewById<FrameLayout>(R.id.ll_chose_date).isShown) View.GONE else View.VISIBLE
            }
        }
        view.findViewById<TextView>(R.id.tv_search).setOnClickListener {
            searchData()
        }

        // Shared by both sort icons: toggles between "all" and "wait pick"
        val listener = View.OnClickListener {
            // The same listener runs for either icon, so the icon tapped does not matter: with
            // "all" selected it switches to wait pick and passes true; otherwise it restores
            // "all", passes false and shows the wait-pick icon again, which searchData hides.
            if (!view.findViewById<ImageView>(R.id.iv_sort_all).isSelected) {
                view.findViewById<ImageView>(R.id.iv_sort_all).isSelected = true
                view.findViewById<ImageView>(R.id.iv_sort_wait_pick).isSelected = false
                view.findViewById<ImageView>(R.id.iv_sort_wait_pick).visibility = View.VISIBLE
                viewModel.refreshData(null, null, false)
            } else {
                view.findViewById<ImageView>(R.id.iv_sort_wait_pick).isSelected = true
                view.findViewById<ImageView>(R.id.iv_sort_all).isSelected = false
                viewModel.refreshData(null, null, true)

            }
        }

        view.findViewById<ImageView>(R.id.iv_sort_all).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.iv_sort_wait_pick).setOnClickListener(listener)
        // Starts on "all", so the first tap on an icon switches to wait pick.
        view.findViewById<ImageView>(R.id.iv_sort_all).isSelected = true
        viewModel.refreshState.observe(this, Observer<Status> {
            if (it == null) return@Observer
            // Any status except REFRESH ends the pull-to-refresh spinner, including the load-more
            // statuses.
            if (it != Status.REFRESH)
                view.findViewById<SmartRefreshLayout>(R.id.sl_refresh)?.finishRefresh()
            when (it) {
                Status.REFRESH_SUCCESS -> adapter.setRefresh(true)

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
        // The first load has no date range.
        viewModel.refreshData(null, null)
    }

    @SuppressLint("SetTextI18n")
    private fun searchData() {
        this.view?.let {
            // Both tags are set only by the picker, so a missing tag means that date was never
            // chosen. In that case a toast asks the user to choose a period and no request is
            // sent.
            if (it.findViewById<TextView>(R.id.tv_start_time).tag == null ||
                    it.findViewById<TextView>(R.id.tv_end_time).tag == null) {
                ToastUtils.showShortToast("请选择一个时间段")
                return
            }
            val start = it.findViewById<TextView>(R.id.tv_start_time).tag as Date
            val end = it.findViewById<TextView>(R.id.tv_end_time).tag as Date
            // min and max order the range, so a start date later than the end date still works;
            // for example, start on the 10th and end on the 3rd queries from the 3rd to the 10th.
            val dateStart = Math.min(start.time, end.time)
            val dateEnd = Math.max(start.time, end.time)
            it.findViewById<FrameLayout>(R.id.ll_chose_date).visibility = View.GONE
            // Once "all" is deselected and the wait-pick icon is hidden, the next tap on the all
            // icon takes the first branch of the toggle and clears the date filter.
            it.findViewById<ImageView>(R.id.iv_sort_all).isSelected = false
            it.findViewById<ImageView>(R.id.iv_sort_wait_pick).visibility = View.GONE
            // Only the day is sent; the time of day is dropped by the yyyy-MM-dd format.
            viewModel.refreshData(TimeUtils.millis2String(dateStart, "yyyy-MM-dd"), TimeUtils.millis2String(dateEnd, "yyyy-MM-dd"))
        }
    }

    /**
     * Set by the start and end time clicks before show(), and read in timeSelectListener to decide
     * which field receives the date.
     */
    private var isPickerStart = false

    private val pickerTimeView by lazy {
        TimePickerView(PickerOptions(PickerOptions.TYPE_PICKER_TIME).apply {
            context = _mActivity
            // Only the year, month and day columns are shown, and endDate is the current moment,
            // so future days cannot be picked.
            type = booleanArrayOf(true, true, true, false, false, false)
            endDate = Calendar.getInstance()
            timeSelectListener = OnTimeSelectListener { date, v ->     //选中事件回调
                if (isPickerStart) {
                    // The tag holds the Date that searchData reads; the safe calls skip the update
                    // if the fragment's view is already gone.
                    view?.findViewById<TextView>(R.id.tv_start_time)?.tag = date

                    view?.findViewById<TextView>(R.id.tv_start_time)?.text = TimeUtils.date2String(date, "yyyy-MM-dd")
                } else {
                    view?.findViewById<TextView>(R.id.tv_end_time)?.tag = date
                    view?.findViewById<TextView>(R.id.tv_end_time)?.text = TimeUtils.date2String(date, "yyyy-MM-dd")
                }
            }
        })
    }
}
