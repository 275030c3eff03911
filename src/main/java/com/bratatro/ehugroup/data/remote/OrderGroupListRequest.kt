/*
 * Loads the store's order list one page at a time and publishes it through LiveData bundled in a
 * Listing. requestOrderList saves the filters, posts loading states, then fetches a page from
 * FinanceService on an IO coroutine. It adds month header rows between orders, then moves the
 * pageId cursor to the last order's fid. The Listing's refresh, retry and loadMore lambdas all
 * call back into requestOrderList with the saved filters, so a first direct call must set those
 * filters.
 */
package com.bratatro.ehugroup.data.remote

import androidx.lifecycle.MutableLiveData
import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.OrderMultiple
import com.bratatro.ehugroup.request.Listing
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.Status
import java.text.SimpleDateFormat
import retrofit2.HttpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderGroupListRequest {
    var listing: Listing<OrderMultiple>
    /**
     * Paging cursor: null means the next request is for the first page; otherwise it holds the fid
     * of the last order received.
     */
    var pageId: Long? = null
    //订单分类
    private var status: Int? = null
    //开始日期
    var startTime: String? = null
    //结束日期
    private var endTime: String? = null
    //搜索类容
    private var searchContent: String? = null
    val pagedList = MutableLiveData<List<OrderMultiple>>()
    val networkState = MutableLiveData<LoadStatus>()
    val refreshState = MutableLiveData<Status>()
    /**
     * The month of the last header emitted; it persists across pages so a month split over two
     * pages gets only one header.
     */
    var lastMonth: String? = null
    val dateFormat = SimpleDateFormat("yyyy-MM")

    /**
     * refresh clears the pageId cursor and lastMonth, so it reloads from the first page and rebuilds
     * month headers. retry and loadMore reuse the stored filters.
     */
    init {
        listing = Listing(
                pagedList = pagedList,
                networkState = networkState,
                refreshState = refreshState,
                refresh = {
                    pageId = null
                    lastMonth = null
                    requestOrderList(startTime, endTime, searchContent)
                },
                retry = {
                    requestOrderList(startTime, endTime, searchContent)
                },
                loadMore = {
                    requestOrderList(startTime, endTime, searchContent)
                })
    }

    /**
     * Returns at once with the shared listing; results, states and errors arrive later through its
     * LiveData.
     */
    fun requestOrderList(
            beginTime: String?,
            endTime: String?,
            searchContent: String?,
            status: Int? = this.status
    ): Listing<OrderMultiple> {
        // Saved so that retry and loadMore repeat the same query; if status is omitted, the
        // default keeps the previously stored status.
        this.status = status
        startTime = beginTime
        this.endTime = endTime
        this.searchContent = searchContent
        networkState.postValue(LoadStatus.LOADING)
        refreshState.postValue(if (pageId == null) Status.REFRESH else Status.LOAD_MORE)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val financeService = RetrofitManager.retrofit.create(FinanceService::class.java)
                // Falls back to community id 0 when no login info is cached.
                val communityId = CacheMgt.queryLoginInfo()?.store?.communityId ?: 0
                val response =
                    financeService.getOrderGroupList(
                        communityId.toString(),
                        searchContent,
                        status,
                        startTime,
                        endTime,
                        pageId,
                        "30"
                    ).execute()
                // A non-2xx response goes to the catch below, so it is reported as a failure.
                if (!response.isSuccessful) throw HttpException(response)
                val list = response.body()
                withContext(Dispatchers.Main) {
                    // A first page always reports REFRESH_SUCCESS. A later page reports
                    // LOAD_MORE_END only for a non-null empty body, and LOAD_MORE_SUCCESS
                    // otherwise, including for a null body.
                    if (pageId == null) refreshState.postValue(Status.REFRESH_SUCCESS)
                    else refreshState.postValue(if (list!= null && list.isEmpty()) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS)
                    networkState.postValue(LoadStatus.LOADED)
                    if (list == null || list.isEmpty()) {
                        // pageId stays unchanged here, so another loadMore sends the same cursor
                        // again.
                        pagedList.postValue(mutableListOf())
                    } else {
                        val orderList = mutableListOf<OrderMultiple>()
                        list.forEach {
                            // month header (type 1) before the first order of each month
                            if (searchContent?.isBlank() == true && lastMonth != dateFormat.format(it.createTime)) {
                                lastMonth = dateFormat.format(it.createTime)
                                orderList.add(
                                        OrderMultiple(
                                                1,
                                                0,
                                                lastMonth
                                        )
                                )
                            }
                            orderList.add(OrderMultiple(2, 0, it))
                        }
                        pagedList.postValue(orderList)
                        // Each posted list holds only this page's rows, not the accumulated pages.
                        pageId = list.lastOrNull()?.fid
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // pageId has not moved on failure, so retry re-requests the same page and the
                    // state tells refresh failures from load-more failures.
                    if (pageId == null) refreshState.postValue(Status.REFRESH_FAILED)
                    else refreshState.postValue(Status.LOAD_MORE_FAILED)
                    networkState.postValue(LoadStatus.error(e))
                }
            }
        }
        return listing
    }
}
