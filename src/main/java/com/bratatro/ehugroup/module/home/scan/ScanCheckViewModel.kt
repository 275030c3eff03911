/*
 * Holds the pending pick-up order list and the order acknowledgement, each as a Resource from
 * GoodsRepository. Each request posts a new Resource, and the switchMap fields re-point observers
 * to that Resource's status and data.
 */
package com.bratatro.ehugroup.module.home.scan

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.bratatro.ehugroup.data.model.Order
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result

class ScanCheckViewModel(application: Application) : AndroidViewModel(application) {

    private val repository by lazy { GoodsRepository.getInstance() }

    val result = MutableLiveData<Resource<List<Order>>>()

    /**
     * switchMap drops the previous Resource's LiveData when a new one arrives, so observers only
     * follow the latest request.
     */
    val netStatus = Transformations.switchMap(result) { it.loadStatus }
    val refreshState = Transformations.switchMap(result) { it.refreshState }
    val orderList = Transformations.switchMap(result) { it.data }

    val ackResult = MutableLiveData<Resource<Result>>()
    val ack = Transformations.switchMap(ackResult) { it.data }
    val ackState = Transformations.switchMap(ackResult) { it.loadStatus }

    fun requestList(phone: String?, openId: String?) {
        result.postValue(repository.getPendingPickOrder(phone, openId))
    }

    fun requestLoadMore() {
        // This does nothing until a list request has been posted and applied. Because postValue is
        // asynchronous, calling this right after requestList may act on the earlier Resource.
        result.value?.loadMore?.invoke()
    }

    fun requestRefresh() {
        result.value?.refresh?.invoke()
    }

    fun requestAck(orderId: Long) {
        ackResult.postValue(repository.ackOrder(orderId))
    }

}
