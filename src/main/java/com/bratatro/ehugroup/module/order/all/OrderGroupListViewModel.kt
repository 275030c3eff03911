/*
 * Shows a list of order groups and a weekly average daily order figure. Each request result from
 * the repository is held in a MutableLiveData, and the public LiveData fields switch-map into the
 * inner LiveData of whichever result is current. Call refreshData first: refresh and
 * requestLoadMore act on the current Listing and do nothing while none has been set.
 */
package com.bratatro.ehugroup.module.order.all

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.OrderMultiple
import com.bratatro.ehugroup.data.model.WeeklyAverageDailyOrderStatistics
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.request.Listing
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Status

class OrderGroupListViewModel : ViewModel() {
    private val repository: FinanceRepository = FinanceRepository.getInstance()
    private val result = MutableLiveData<Listing<OrderMultiple>>()
    /**
     * Each new Listing posted to result makes these switchMaps drop the previous query's LiveData
     * and follow the new one, so the list, load state and refresh state always belong to the same
     * request.
     */
    val posts: LiveData<List<OrderMultiple>> = Transformations.switchMap(result) { it.pagedList }
    val networkState: LiveData<LoadStatus> = Transformations.switchMap(result) { it.networkState }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    private val statisticsResult = MutableLiveData<Resource<WeeklyAverageDailyOrderStatistics>>()
    val statistics: LiveData<WeeklyAverageDailyOrderStatistics> =
        Transformations.switchMap(statisticsResult) {
            it.data
        }
    val statisticsNetworkState: LiveData<LoadStatus> = Transformations.switchMap(statisticsResult) { it.loadStatus }

    //刷新数据
    fun refresh() {
        // postValue delivers later on the main thread, so calling this right after refreshData can
        // still see null or the previous Listing.
        result.value?.refresh?.invoke()
    }

    fun refreshData(
        beginTime: String?,
        endTime: String?,
        waitPick: Boolean = false
    ) {
        result.postValue(
            repository.requestOrderGroupList(
                beginTime,
                endTime,
                status = if (waitPick) 2 else null // 2: 待取货
            )
        )
    }


    //加载更多
    fun requestLoadMore() {
        result.value?.loadMore?.invoke()
    }

    /**
     * 请求统计信息 - 周日均单量
     */
    fun requestStatistics() {
        // Without cached login info or a store, this returns without posting, so statistics keeps
        // whatever it last showed.
        val store = CacheMgt.queryLoginInfo()?.store ?: return
        val communityId = store.communityId
        statisticsResult.postValue(repository.requestWeeklyAverageDailyOrderStatistics(communityId.toString()))
    }
}
