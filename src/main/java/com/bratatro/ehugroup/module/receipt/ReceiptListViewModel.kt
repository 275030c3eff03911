/*
 * Holds the receipt screen's state for the list, statistics, lack commit and filter requests. Each
 * request puts a new Resource into one of four MutableLiveData holders, and switchMap re-exposes
 * that Resource's data and status LiveData to the UI. Because switchMap follows only the latest
 * Resource, a new request detaches observers from the previous one. Refresh and paging act on
 * whichever list Resource is current.
 */
package com.bratatro.ehugroup.module.receipt

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.data.model.FilterOfReceipt
import com.bratatro.ehugroup.data.model.LakeCommitBody
import com.bratatro.ehugroup.data.model.ReceiptList
import com.bratatro.ehugroup.data.model.ReceiptStatistics
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.Status

class ReceiptListViewModel(application: Application) : AndroidViewModel(application) {
    private val goodsRepo = GoodsRepository.getInstance()

    private val listResult = MutableLiveData<Resource<List<ReceiptList>>>()
    /**
     * list, networkState and listRefreshState are all switched from listResult, so they always
     * come from the same request.
     */
    val list: LiveData<List<ReceiptList>> = Transformations.switchMap(listResult) {
        it.data
    }
    val networkState: LiveData<LoadStatus> = Transformations.switchMap(listResult) {
        it.loadStatus
    }
    val listRefreshState: LiveData<Status> = Transformations.switchMap(listResult) {
        it.refreshState
    }

    private val countResult = MutableLiveData<Resource<ReceiptStatistics>>()
    val count: LiveData<ReceiptStatistics> = Transformations.switchMap(countResult) {
        it.data
    }
    val countNetworkState: LiveData<LoadStatus> = Transformations.switchMap(countResult) {
        it.loadStatus
    }

    private val commitResult = MutableLiveData<Resource<Result>>()
    val commit: LiveData<Result> = Transformations.switchMap(commitResult) {
        it.data
    }
    val commitState: LiveData<LoadStatus> = Transformations.switchMap(commitResult) {
        it.loadStatus
    }

    private val filterResult = MutableLiveData<Resource<FilterOfReceipt>>()
    val filter: LiveData<FilterOfReceipt> = Transformations.switchMap(filterResult) {
        it.data
    }
    val filterState: LiveData<LoadStatus> = Transformations.switchMap(filterResult) {
        it.loadStatus
    }

    fun refresh() {
        // Does nothing until requestReceiptList has stored a Resource, because the null check
        // skips the call.
        listResult.value?.refresh?.invoke()
    }

    fun requestReceiptList(date: Long, sortType: Int, supplierId: Long?, goodsTypeId: Long?) {
        // postValue applies the new Resource on the main thread later. A refresh or
        // requestLoadMore called right after this may still act on the previous Resource.
        listResult.postValue(
            goodsRepo.getReceipt(date, sortType, supplierId, goodsTypeId)
        )
    }

    fun requestLoadMore() {
        // Like refresh, this is a no-op before the first list request.
        listResult.value?.loadMore?.invoke()
    }

    fun getReceiptStatistics(date: Long, supplierId: Long?, goodsTypeId: Long?) {
        countResult.postValue(
            goodsRepo.getReceiptStatistics(date, supplierId, goodsTypeId)
        )
    }

    fun commitLake(info: LakeCommitBody) {
        commitResult.postValue(
            goodsRepo.commitLake(info)
        )
    }

    fun getFilterOfReceipt(date: Long) {
        filterResult.postValue(
            goodsRepo.getFilterOfReceipt(date)
        )
    }
}
