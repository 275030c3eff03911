/*
 * Holds the pending-pickup order list and four pickup actions for a screen. Each request method
 * posts a repository Resource into its own MutableLiveData, and the switchMap fields expose that
 * Resource's data and load status, so observers always follow the most recent request. requestList
 * must have been called and delivered before requestLoadMore can do anything.
 */
package com.bratatro.ehugroup.module.home.pickup

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.Order
import com.bratatro.ehugroup.data.model.PickableCount
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.repository.MerchantRepository
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result

class PickUpListViewModel(application: Application) : AndroidViewModel(application) {

    private val repository by lazy { GoodsRepository.getInstance() }
    private val merchantRepo by lazy { MerchantRepository.getInstance() }

    val result = MutableLiveData<Resource<List<Order>>>()
    /**
     * switchMap re-subscribes to the inner LiveData of each new Resource and drops the previous
     * one, so a fresh requestList replaces the old list and its status streams.
     */
    val orderList = Transformations.switchMap(result) { it.data }
    val netStatus = Transformations.switchMap(result) { it.loadStatus }
    val refreshState = Transformations.switchMap(result) { it.refreshState }

    val ackResult = MutableLiveData<Resource<Result>>()
    val ack = Transformations.switchMap(ackResult) { it.data }
    val ackState = Transformations.switchMap(ackResult) { it.loadStatus }

    val remindResult = MutableLiveData<Resource<Result>>()
    val remind = Transformations.switchMap(remindResult) { it.data }
    val remindState = Transformations.switchMap(remindResult) { it.loadStatus }

    val pickAllResult = MutableLiveData<Resource<Result>>()
    val pickAll = Transformations.switchMap(pickAllResult) { it.data }
    val pickAllState = Transformations.switchMap(pickAllResult) { it.loadStatus }

    val countResult = MutableLiveData<Resource<PickableCount>>()
    val count = Transformations.switchMap(countResult) { it.data }
    val countState = Transformations.switchMap(countResult) { it.loadStatus }

    fun requestList(phone: String?, openId: String?) {
        // postValue lets this run off the main thread; the value reaches observers later, on the
        // main thread.
        result.postValue(repository.getPendingPickOrder(phone, openId))
    }

    fun requestLoadMore() {
        // If no list Resource has been delivered yet, value is null and this call does nothing.
        result.value?.loadMore?.invoke()
    }

    fun requestAck(orderId: Long) {
        ackResult.postValue(repository.ackOrder(orderId))
    }

    /**
     * 发送提醒
     */
    fun sendRemind() {
        val communityId = CacheMgt.queryLoginInfo()?.store?.communityId
        // When there is no login info, no store, or a communityId of 0, no request is made and
        // remind observers receive nothing.
        if (communityId != null && communityId != 0) {
            remindResult.postValue(merchantRepo.sendRemind(communityId))
        }
    }

    /**
     * 全部取货
     */
    fun pickAll(openId: String?, phone: String?) {
        pickAllResult.postValue(repository.pickAll(openId, phone))
    }

    /**
     * 获取可取件数
     */
    fun getPickableCount(openId: String?, phone: String?) {
        countResult.postValue(repository.getPickableCount(openId, phone))
    }
}
