/*
 * Holds the current paged request for goods order details and exposes its data, load status and
 * refresh state as LiveData. Each output switchMaps onto the latest Resource in result, so a new
 * requestList moves all three observers over to the new request.
 */
package com.bratatro.ehugroup.module.income.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bratatro.ehugroup.data.model.GoodsOrderDetail
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Status

class GoodsOrderDetailVM : ViewModel() {
    private val repository = FinanceRepository.getInstance()

    private val result = MutableLiveData<Resource<List<GoodsOrderDetail>>>()

    val recordList: LiveData<List<GoodsOrderDetail>> = Transformations.switchMap(result) { it.data }
    val loadStatus: LiveData<LoadStatus> = Transformations.switchMap(result) { it.loadStatus }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    fun refresh() {
        // Does nothing before the first requestList, because result has no value yet.
        result.value?.refresh?.invoke()
    }

    fun requestList(date: String) {
        // postValue delivers the Resource on the main thread later, so result.value still holds
        // the previous request right after this call.
        result.postValue(repository.getGoodsOrderDetail(date))
    }

    fun requestLoadMore() {
        // Does nothing until a Resource has been posted; otherwise it runs that request's own
        // load-more callback.
        result.value?.loadMore?.invoke()
    }

}
