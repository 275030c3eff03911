/*
 * Holds the state for an order detail screen, with four request streams: order detail, return
 * refusal, return approval and return info. Each repository call returns a Resource, and its data
 * and loadStatus are exposed through switchMap, so observers always follow the most recently
 * posted Resource. Each request method posts a new Resource to its trigger.
 */
package com.bratatro.ehugroup.module.order.all

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.bratatro.ehugroup.data.model.OrderDetail
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result

class OrderDetailViewModel : ViewModel() {

    /**
     * Created lazily on first use, which is the first requestOrderInfo call.
     */
    private val repository by lazy { FinanceRepository.getInstance() }
    private val goodsRepository = GoodsRepository.getInstance()

    val result = MutableLiveData<Resource<OrderDetail>>()
    /**
     * Posting a new Resource to result makes netStatus and order follow that Resource's streams
     * instead of the earlier one's.
     */
    val netStatus: LiveData<LoadStatus> = Transformations.switchMap(result) { it.loadStatus }
    val order: LiveData<OrderDetail> = Transformations.switchMap(result) { it.data }

    //退货驳回
    private val refuseResult = MutableLiveData<Resource<Result>>()
    val refuse: LiveData<Result> = Transformations.switchMap(refuseResult) { it.data }
    val refuseNetworkState: LiveData<LoadStatus> = Transformations.switchMap(refuseResult) { it.loadStatus }


    //退货同意
    private val agreeResult = MutableLiveData<Resource<Result>>()
    val agree: LiveData<Result> = Transformations.switchMap(agreeResult) { it.data }
    val agreeNetworkState: LiveData<LoadStatus> = Transformations.switchMap(agreeResult) { it.loadStatus }

    //获取退货单详情
    private val returnInfoResult = MutableLiveData<Resource<ReturnInfo>>()
    val returnInfo: LiveData<ReturnInfo> = Transformations.switchMap(returnInfoResult) { it.data }
    val returnInfoState: LiveData<LoadStatus> = Transformations.switchMap(returnInfoResult) { it.loadStatus }

    fun requestOrderInfo(orderId: Long, isGroup: Boolean = false) {
        // postValue applies the value later on the main thread, so a requestRefresh made right
        // after may still refresh the previous Resource.
        result.postValue(repository.requestOrderDetail(orderId, isGroup))
    }

    fun requestRefresh() {
        // Does nothing if no order has been requested yet or the current Resource has no refresh
        // callback.
        result.value?.refresh?.invoke()
    }

    fun agreeReturn(orderId: Long, refundAmount: Double = 0.0) {
        // When no amount is passed, refundAmount is sent as 0.0.
        agreeResult.postValue(goodsRepository.agreeReturn(orderId, refundAmount))
    }

    fun refuseReturn(orderId: Long) {
        refuseResult.postValue(goodsRepository.refuseReturn(orderId))
    }

    fun getReturnInfo(orderId: Long) {
        returnInfoResult.postValue(goodsRepository.getReturnInfo(orderId))
    }
}
