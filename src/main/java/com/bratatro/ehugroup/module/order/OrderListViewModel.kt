/*
 * Holds the current Resource from GoodsRepository and exposes its data, load status and refresh
 * state as three LiveData streams through switchMap. Each new request therefore replaces all three
 * sources at once. Paging and refresh call the callbacks of whichever Resource is current.
 */
package com.bratatro.ehugroup.module.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Status

class OrderListViewModel : ViewModel() {

    private val goodsRepository: GoodsRepository by lazy { GoodsRepository.getInstance() }
    val result: MutableLiveData<Resource<List<Goods>>> = MutableLiveData()
    val goodsList: LiveData<List<Goods>> = Transformations.switchMap(result) { it -> it.data }
    val netStatus: LiveData<LoadStatus> = Transformations.switchMap(result) { it -> it.loadStatus }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it -> it.refreshState }

    fun requestList(goodsStatus: Int) {
        // postValue sets result on the main thread later, so a load-more or refresh call made
        // right after still sees the old Resource, or null.
        result.postValue(goodsRepository.getGoodsList(goodsStatus))
    }

    fun requestLoadMore() {
        // Does nothing until requestList has produced a Resource.
        result.value?.loadMore?.invoke()
    }

    fun requestRefresh() {
        result.value?.refresh?.invoke()
    }
}
