/*
 * Shows a paged list of goods order details for one delivery date, with pull-to-refresh, load-more
 * and a date picker for changing the date. The date comes in through the intent extra written by
 * start and is kept in queryDate. Every refresh passes queryDate to
 * GoodsOrderDetailVM.requestList, and load-more continues the view model's current request. The
 * view model's three LiveData outputs drive the list rows, the refresh and load-more indicators,
 * and error reporting.
 */
package com.bratatro.ehugroup.module.income.detail

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar

/**
 * 收益明细-明细
 */
class GoodsOrderDetailAct : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(date: String) {
            val bundle = Bundle()
            bundle.putString("date", date)
            ActivityUtils.startActivity(bundle, GoodsOrderDetailAct::class.java)
        }
    }

    private val viewModel: GoodsOrderDetailVM by lazy {
        ViewModelProvider(this).get(GoodsOrderDetailVM::class.java)
    }

    private val adapter: GoodsOrderDetailApt by lazy { GoodsOrderDetailApt() }

    private lateinit var queryDate: String

    override fun getLayoutRes(): Int {
        return R.layout.act_goods_order_detail
    }

    /**
     * Built lazily on the first tap of fl_date, so queryDate has already been assigned from the
     * intent; the picker's initial date is computed only once, at that first build.
     */
    private val datePicker: TimePickerView by lazy {
        TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->
                queryDate = TimeUtils.date2String(date, "yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_date)?.text = "送达日期 $queryDate"
                // Fires the refresh listener set in initAction, so the list reloads for the newly
                // chosen date.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
            }
        ).setType(booleanArrayOf(true, true, true, false, false, false))
            .setDate(Calendar.getInstance().apply {
                // Expects three numeric parts; Calendar months are zero-based, so a month part of
                // 03 becomes index 2.
                val list = queryDate.split("-")
                set(list[0].toInt(), list[1].toInt() - 1, list[2].toInt())
            })
            .setTitleText("选择时间")
            .setOutSideCancelable(true)
            .isCyclic(false)
            .isCenterLabel(true)
            .setDecorView(window?.decorView?.findViewById<ViewGroup>(android.R.id.content))
            .build()
    }

    override fun initView() {
        initToolbar("明细")

        // A missing extra leaves queryDate as an empty string.
        queryDate = intent.getStringExtra("date") ?: ""
        findViewById<TextView>(R.id.tv_date).text = "送达日期 $queryDate"

        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // Continues the view model's current request instead of starting a new one; loadMoreModule
        // exists because the adapter implements LoadMoreModule.
        adapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }

        findViewById<FrameLayout>(R.id.fl_date).setOnClickListener {
            if (!datePicker.isShowing) {
                datePicker.show()
            }
        }
    }

    override fun initAction() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.requestList(queryDate)
        }

        // Each emitted load status is passed, with its throwable, to NetworkError for reporting.
        viewModel.loadStatus.observe(this, Observer {
            NetworkError.error(this, it.throwable)
        })

        viewModel.refreshState.observe(this, Observer {
            when (it) {
                Status.REFRESH_SUCCESS -> {
                    adapter.setRefresh(true)
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                }
                Status.REFRESH_FAILED -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh(false)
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
        })
        // Every emitted list goes to addNewData, and a null list is replaced by an empty one.
        viewModel.recordList.observe(this, Observer {
            adapter.addNewData(it ?: arrayListOf())
        })

        // Runs after all observers above are registered and fires the refresh listener, which
        // issues the first requestList for the intent date.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
    }
}
