/*
 * Holds the state of the return-goods screen. Each action asks GoodsRepository for a Resource and
 * posts it into its own MutableLiveData, and the public LiveData fields follow that Resource's
 * inner LiveData through switchMap, so observers move to a new request's data and state without
 * observing again. The list, refuse, agree and detail groups share nothing but the repository.
 */
package com.bratatro.ehugroup.module.home.returngoods

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.Status

class ReturnGoodsListViewModel : ViewModel() {

    private val goodsRepository = GoodsRepository.getInstance()

    //退货列表（全部）
    private val goodsResult = MutableLiveData<Resource<List<ReturnGoods>>>()
    /**
     * Nothing is emitted until the first request posts a Resource; after that, each new Resource
     * replaces the source that observers see.
     */
    val goodsList: LiveData<List<ReturnGoods>> = Transformations.switchMap(goodsResult) { it.data }
    val loadStatus: LiveData<LoadStatus> = Transformations.switchMap(goodsResult) { it.loadStatus }
    val refreshState: LiveData<Status> = Transformations.switchMap(goodsResult) { it.refreshState }

    fun requestReturnGoodsList() {
        // postValue delivers later on the main thread, so right after this call goodsResult.value
        // still holds the previous Resource, or null.
        goodsResult.postValue(goodsRepository.getReturnGoodsList(2))
    }

    fun loadMore() {
        // Does nothing until the first list Resource has been delivered, since value is null
        // before then; after that it pages through the current Resource's own loadMore.
        goodsResult.value?.loadMore?.invoke()
    }

    //拒绝退货
    private val refuseResult = MutableLiveData<Resource<Result>>()
    val refuse: LiveData<Result> = Transformations.switchMap(refuseResult) { it.data }
    val refuseNetworkState: LiveData<LoadStatus> = Transformations.switchMap(refuseResult) { it.loadStatus }

    fun refuseReturn(orderId: Long) {
        // Each call posts a fresh Resource, so refuse and refuseNetworkState switch to this
        // order's outcome and drop the previous one.
        refuseResult.postValue(goodsRepository.refuseReturn(orderId))
    }

    //同意退货
    private val agreeResult = MutableLiveData<Resource<Result>>()
    val agree: LiveData<Result> = Transformations.switchMap(agreeResult) { it.data }
    val agreeNetworkState: LiveData<LoadStatus> = Transformations.switchMap(agreeResult) { it.loadStatus }

    fun agreeReturn(orderId: Long, refundAmount: Double) {
        agreeResult.postValue(goodsRepository.agreeReturn(orderId, refundAmount))
    }

    //退货单详情
    private val returnInfoResult = MutableLiveData<Resource<ReturnInfo>>()
    val returnInfo: LiveData<ReturnInfo> = Transformations.switchMap(returnInfoResult) { it.data }
    val returnInfoState: LiveData<LoadStatus> = Transformations.switchMap(returnInfoResult) { it.loadStatus }

    fun getReturnInfo(orderId: Long) {
        returnInfoResult.postValue(goodsRepository.getReturnInfo(orderId))
    }
}
