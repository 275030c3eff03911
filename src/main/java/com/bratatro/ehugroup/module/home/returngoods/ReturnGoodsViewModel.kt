/*
 * Loads a list of goods awaiting return and sends agree or refuse decisions through the
 * repository. Each request posts its repository Resource into a private MutableLiveData, and the
 * public LiveData fields switchMap onto that Resource's own data, load status or refresh state.
 * Observers therefore follow whichever Resource was posted most recently.
 */
package com.bratatro.ehugroup.module.home.returngoods

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result

class ReturnGoodsViewModel(application: Application) : AndroidViewModel(application) {

    private val goodsRepository = GoodsRepository.getInstance()

    private val goodsResult = MutableLiveData<Resource<List<ReturnGoods>>>()
    /**
     * A new request replaces the source, so observers stop seeing updates from the previous
     * Resource.
     */
    val goodsList = Transformations.switchMap(goodsResult) {
        return@switchMap it.data
    }
    val networkState = Transformations.switchMap(goodsResult) {
        return@switchMap it.loadStatus
    }
    val refreshState = Transformations.switchMap(goodsResult) {
        return@switchMap it.refreshState
    }

    fun requestReturnGoodsList() {
        goodsResult.postValue(goodsRepository.getReturnGoodsList(2))
    }

    fun refresh() {
        // postValue delivers later, so refresh and loadMore do nothing until the first list
        // Resource has actually been set.
        goodsResult.value?.apply {
            refresh?.invoke()
        }
    }

    fun loadMore() {
        goodsResult.value?.apply {
            loadMore?.invoke()
        }
    }

    //拒绝退货
    private val refuseResult = MutableLiveData<Resource<Result>>()
    val refuse = Transformations.switchMap(refuseResult) {
        return@switchMap it.data
    }
    val refuseNetworkState = Transformations.switchMap(refuseResult) {
        return@switchMap it.loadStatus
    }

    /**
     * Observers of agree and agreeNetworkState see this call's outcome.
     */
    fun agreeReturn(orderId: Long) {
        agreeResult.postValue(goodsRepository.agreeReturn(orderId))
    }

    //同意退货
    private val agreeResult = MutableLiveData<Resource<Result>>()
    val agree = Transformations.switchMap(agreeResult) {
        return@switchMap it.data
    }
    val agreeNetworkState = Transformations.switchMap(agreeResult) {
        return@switchMap it.loadStatus
    }

    fun refuseReturn(orderId: Long) {
        refuseResult.postValue(goodsRepository.refuseReturn(orderId))
    }
}
