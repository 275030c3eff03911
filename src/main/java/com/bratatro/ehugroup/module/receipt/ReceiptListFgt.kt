/*
 * Shows a receipt list screen whose data, pull-to-refresh and load-more paging all go through
 * ReceiptListViewModel. initView inflates nothing itself: it wires the recycler view, the empty
 * view and the refresh and load-more listeners to view-model calls, then initAction registers
 * LiveData observers. Those observers turn the view model's Status values into finishing the
 * refresh spinner or the load-more footer, put a date-and-totals line in the header, and append
 * incoming lists through addNewData. Each time onSupportVisible fires, the list and the statistics
 * are requested again for the adapter's queryDate.
 */
package com.bratatro.ehugroup.module.receipt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.request.NetworkError
import com.github.carecluse.superutil.TimeUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import androidx.recyclerview.widget.RecyclerView

class ReceiptListFgt : BaseFragment() {


	/**
	 * Fragment对应的ViewModel
	 */
	private val viewModel: ReceiptListViewModel by lazy {
		// Created on first access and scoped to this fragment through ViewModelProviders, so every
		// observer and request below shares one instance.
		ViewModelProviders.of(this).get(ReceiptListViewModel::class.java)
	}

	private val adapter = ReceiptListApt()

	companion object {
		@JvmStatic
		fun getInstance(): ReceiptListFgt {
			return ReceiptListFgt()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fgt_receipt_list, container, false)
	}

	override fun initView(view: View) {
		initToolbar(getString(R.string.receipt_list))
		view.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
		// BaseQuickAdapter shows this layout whenever it holds no items.
		adapter.setEmptyView(R.layout.layout_empty)
		// Reaching the end of the list asks for the next page; the outcome returns through
		// listRefreshState and list.
		adapter.loadMoreModule.setOnLoadMoreListener { viewModel.requestLoadMore() }
		view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
			viewModel.refresh()
		}
		initAction()
	}

	private fun initAction() {
		viewModel.countNetworkState.observe(this, Observer {
			NetworkError.statusWithProgress(_mActivity, it)
		})
		// Header text is today's date as yyyy-MM-dd, then the count and totalCount; for example,
		// count 3 and totalCount 10 read "<today>    共3种，10件".
		viewModel.count.observe(this, Observer {
			//自定义头部显示的内容
			view?.findViewById<TextView>(R.id.tv_total)?.text = "${TimeUtils.getNowTimeString("yyyy-MM-dd")}    共${it.count}种，${it.totalCount}件"
		})
		viewModel.listRefreshState.observe(this, Observer {
			when (it) {
				// On a successful refresh the adapter gets setWaitRefresh(true) before the spinner
				// stops, while finishRefresh(false) marks the failed case for SmartRefreshLayout.
				Status.REFRESH_SUCCESS -> {
					adapter.setWaitRefresh(true)
					view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
				}
				Status.REFRESH_FAILED -> {
					view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh(false)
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
		// Null emissions are ignored; each non-null list is passed to addNewData.
		viewModel.list.observe(this, Observer {
			it?.let {
				adapter.addNewData(it)
			}
		})
	}

	override fun onSupportVisible() {
		// Both requests use the same adapter.queryDate, so the list and the header totals describe
		// the same date.
		viewModel.requestReceiptList(adapter.queryDate, 2, null, null)
		viewModel.getReceiptStatistics(adapter.queryDate, null, null)
	}
}
