/*
 * Loads the orders of one goods item. requestGoodsOrders posts a Resource, and three switchMaps
 * expose its load status, refresh state and data. requestRefresh and loadMore call the callbacks
 * of the current Resource and do nothing until one has been posted.
 */
package com.bratatro.ehugroup.module.order.goods

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.bratatro.ehugroup.data.model.GoodsOrder
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Status

class OrderDetailViewModel : ViewModel() {
    private val goodsRepository: GoodsRepository by lazy { GoodsRepository.getInstance() }

    /**
     * This is public and mutable, so code outside this class can also replace the Resource that
     * every derived LiveData follows.
     */
    val orderResult = MutableLiveData<Resource<List<GoodsOrder>>>()

    val orderNetStatus: LiveData<LoadStatus> = Transformations.switchMap(orderResult) { it.loadStatus }

    val refreshState: LiveData<Status> = Transformations.switchMap(orderResult) { it.refreshState }

    val goodsOrders: LiveData<List<GoodsOrder>> = Transformations.switchMap(orderResult) { it.data }

    /**
     * 请求商品订单
     * @param goodsId Long
     * @param goodsStatus Int
     */
    fun requestGoodsOrders(
        goodsId: Long,
        goodsStatus: Int
    ) {
        // Each call replaces the Resource, so observers move to the new request's LiveData.
        // postValue sets it asynchronously, so a refresh made right after this call may still
        // reach the old Resource.
        orderResult.postValue(
            goodsRepository.getGoodsOrders(
                goodsId,
                goodsStatus
            )
        )
    }

    /**
     * 请求刷新
     */
    fun requestRefresh() {
        orderResult.value?.refresh?.invoke()
    }

    fun loadMore() {
        orderResult.value?.loadMore?.invoke()
    }
}
