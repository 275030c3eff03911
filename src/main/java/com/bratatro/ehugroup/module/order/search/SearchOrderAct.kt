/*
 * Shows a search screen that finds order groups by phone number, backed by SearchOrderViewModel.
 * The search button checks that the input is a mobile number before calling refreshData. Results
 * come back through the view model's posts, refreshState and networkState LiveData, which this
 * screen observes to fill the adapter, drive the load-more footer and show progress. Reaching the
 * end of the list calls requestLoadMore, and tapping an order group opens its detail screen by
 * fid. A text watcher shows or hides the clear button as the field gains or loses text.
 */
package com.bratatro.ehugroup.module.order.search

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.OrderGroupSimpleInfo
import com.bratatro.ehugroup.data.model.OrderMultiple
import com.bratatro.ehugroup.module.order.all.OrderGroupDetailAct
import com.bratatro.ehugroup.module.order.all.OrderGroupListAdapter
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status

import java.util.ArrayList

class SearchOrderAct : BaseActivity() {
    /**
     * Lazy, so the ViewModelProvider is not asked for the view model until initView first uses it,
     * after the activity is built.
     */
    private val searchViewModel: SearchOrderViewModel by lazy {
        ViewModelProvider(this).get(SearchOrderViewModel::class.java)
    }

    private fun getViewModel(): SearchOrderViewModel {
        return searchViewModel
    }

    private val adapter = OrderGroupListAdapter()

    override fun getLayoutRes(): Int = R.layout.act_search_order

    override fun initView() {
        initToolbar("订单查询")
        setEditClearListener()
        findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = this@SearchOrderAct.adapter
        }
        // If the adapter has no loadMoreModule, no load-more listener is set and paging never asks
        // for more.
        adapter.loadMoreModule?.setOnLoadMoreListener {
            getViewModel().requestLoadMore()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            val info = item?.itemInfo
            // Only rows whose itemInfo is an OrderGroupSimpleInfo open the detail screen; taps on
            // other row kinds do nothing.
            if (info is OrderGroupSimpleInfo) {
                OrderGroupDetailAct.start(info.fid)
            }
        }

        findViewById<TextView>(R.id.iv_search)?.apply {
            setOnClickListener {
                // Only input that passes the mobile-number check hides the tip and starts a
                // search; anything else just shows a toast and leaves the list as it was.
                if (RegexUtils.isMobileSimple(this@SearchOrderAct.findViewById<EditText>(R.id.et_content)?.text)) {
                    this@SearchOrderAct.findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
                    getViewModel().refreshData(this@SearchOrderAct.findViewById<EditText>(R.id.et_content)?.text?.toString()!!)
                    } else {
                        ToastUtils.showShort("请输入正确的手机号！")
                    }
            }
        }
        //加载列表动画
        getViewModel().networkState.observe(this, Observer<LoadStatus> {
            NetworkError.statusWithProgress(this, it)
        })
        // A null status and any status not listed here leave the adapter unchanged.
        getViewModel().refreshState.observe(this, Observer<Status> {
            if (it != null) {
                when (it) {
                    Status.REFRESH_SUCCESS -> adapter.setRefresh(true)  //刷新完成
                    Status.LOAD_MORE_SUCCESS -> adapter.loadMoreModule?.loadMoreComplete() //加载更多完成
                    Status.LOAD_MORE_END -> adapter.loadMoreModule?.loadMoreEnd()   //全量加载完成
                    Status.LOAD_MORE_FAILED -> adapter.loadMoreModule?.loadMoreFail() //加载更多失败
                    else -> {
                    }
                }
            }
        })


        getViewModel().posts.observe(this, Observer<List<OrderMultiple>> {
            // The empty view is built on the first result delivery, so it can only appear after a
            // search has run.
            if (!adapter.hasEmptyView()) adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty, null).apply {
                findViewById<TextView>(R.id.tv_message).text =
                    "未搜索到该用户订单"
            })
            // A null result is turned into an empty list, so addNewData always gets a list.
            adapter.addNewData(
                it ?: ArrayList()
            )
        })
    }

    private fun setEditClearListener() {
        findViewById<EditText>(R.id.et_content).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // The clear button shows only while the field holds at least one character; empty
                // or null text counts as length 0 and hides it.
                override fun afterTextChanged(s: Editable?) {
                    this@SearchOrderAct.findViewById<AppCompatImageView>(R.id.iv_clear).visibility =
                        if ((s?.length ?: 0) > 0) View.VISIBLE else View.GONE
                }
            })
            this@SearchOrderAct.findViewById<AppCompatImageView>(R.id.iv_clear).setOnClickListener {
                // Setting empty text fires afterTextChanged, which then hides the clear button.
                setText("")
            }
        }


    }
}
