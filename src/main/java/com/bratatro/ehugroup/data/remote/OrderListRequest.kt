/*
 * Fetches an order list between a start time and an end time from FinanceService, page by page,
 * and exposes it through a Listing of three LiveData fields. requestOrderList stores both times,
 * posts loading and refresh-or-load-more states, and on success turns each response item into a
 * month header row (first argument 1) followed by one row per order (first argument 2). The
 * Listing's refresh, retry and loadMore callbacks reuse the stored times, and pageNo and lastMonth
 * keep paging state between calls.
 */
package com.bratatro.ehugroup.data.remote

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.OrderMultiple
import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.repository.NetworkState
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @description 请求订单列表的数据源 远程
 */
class OrderListRequest {

    private var startTime: String? = null
    private var endTime: String? = null
    /**
     * Next page to request; it goes up only after a success that returned items, and a value of 1
     * makes the call report refresh states.
     */
    private var pageNo = 1
    private val pagedList = MutableLiveData<List<OrderMultiple>>()
    private val networkState = MutableLiveData<NetworkState>()
    private val refreshState = MutableLiveData<Status>()
    /**
     * orderMonth of the last header added; it is kept across pages so orders of one month split
     * over two pages share one header, and refresh resets it to null.
     */
    private var lastMonth: String? = null
    var listing: Listing<OrderMultiple>

    init {
        listing = Listing(
            pagedList,
            networkState,
            refreshState,
            refresh = {
                pageNo = 1
                lastMonth = null
                requestOrderList(startTime, endTime)
            },
            retry = {
                // pageNo advances only on success, so retry asks again for the page that failed.
                requestOrderList(startTime, endTime)
            },
            loadMore = {
                requestOrderList(startTime, endTime)
            }
        )
    }

    @SuppressLint("CheckResult")
    fun requestOrderList(beginTime: String?, endTime: String?): Listing<OrderMultiple> {
        // Both times are saved for the callbacks, but pageNo is not reset, so starting a new range
        // from page one takes the refresh callback.
        this.startTime = beginTime
        this.endTime = endTime
        networkState.postValue(NetworkState.LOADING)
        //未加载到数据并且是刷新
        if (pageNo == 1) {
            refreshState.postValue(Status.REFRESH)
        } else {
            refreshState.postValue(Status.LOAD_MORE)
        }
        val service = RetrofitManager.retrofit.create(FinanceService::class.java)
        // Each page holds up to 30 entries.
        service.getOrderList(startTime, endTime, pageNo, 30)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_SUCCESS)
                    } else {
                        // After page 1, an empty non-null list marks the end, while a null body
                        // still counts as LOAD_MORE_SUCCESS.
                        refreshState.postValue(
                            if (it != null && it.isEmpty()) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS
                        )
                    }
                    //网络状态设回默认
                    networkState.postValue(NetworkState.LOADED)
                    if (it?.isNotEmpty() == true) {
                        val result = arrayListOf<OrderMultiple>()
                        // Example: items (March, 3 orders), (April, 2 orders) on a fresh refresh
                        // give 7 rows: a March header, 3 orders, an April header and 2 orders.
                        for (itemTemp in it) {
                            // 月份变化时先插入月份标题项
                            if (lastMonth != itemTemp.orderMonth) {
                                result.add(OrderMultiple(1, 0, itemTemp))
                                lastMonth = itemTemp.orderMonth
                            }
                            val orders = itemTemp.orders
                            if (orders != null) {
                                orders.forEach { item ->
                                    result.add(OrderMultiple(2, 0, item))
                                }
                            }
                        }
                        // The list posted holds only this page's rows.
                        pagedList.postValue(result)
                        pageNo++
                    } else {
                        // An empty or null result posts an empty list without moving pageNo.
                        pagedList.postValue(arrayListOf())
                    }
                },
                {
                    // Because failures never change pageNo, this check matches the page that was
                    // requested.
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_FAILED)
                    } else {
                        refreshState.postValue(Status.LOAD_MORE_FAILED)
                    }
                    networkState.postValue(NetworkState.error(it))
                })
        return listing
    }
}
