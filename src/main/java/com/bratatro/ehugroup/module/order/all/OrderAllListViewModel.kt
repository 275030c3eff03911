/*
 * Holds the current Listing from FinanceRepository and exposes its pagedList, networkState and
 * refreshState via switchMap, so observers follow whichever Listing was set last. refreshData
 * installs a new Listing. refresh and requestLoadMore call the current Listing's callbacks and do
 * nothing until a Listing has been delivered.
 */
package com.bratatro.ehugroup.module.order.all

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.bratatro.ehugroup.data.model.OrderMultiple
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.repository.NetworkState
import com.bratatro.ehugroup.repository.Status

class OrderAllListViewModel : ViewModel() {

    private val repository: FinanceRepository = FinanceRepository.getInstance()

    private val result = MutableLiveData<Listing<OrderMultiple>>()
    val posts: LiveData<List<OrderMultiple>> = Transformations.switchMap(result) { it.pagedList }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(result) { it.networkState }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    fun refresh() {
        // postValue is delivered later on the main thread, so a call right after refreshData may
        // still see the previous Listing or null.
        result.value?.refresh?.invoke()
    }

    fun refreshData(
        beginTime: String?,
        endTime: String?,
        justPickUp: Boolean? = null
    ) {
        // Only the time range is forwarded. The new Listing replaces the old one, and switchMap
        // drops the old one's sources.
        result.postValue(repository.requestOrderList(beginTime, endTime))
    }

    fun requestLoadMore() {
        result.value?.loadMore?.invoke()
    }
}
