/*
 * Holds the Listing for the latest search from FinanceRepository and exposes its parts as
 * LiveData. Each switchMap follows whichever Listing result currently holds, so a new search
 * redirects posts, networkState and refreshState without the screen observing again.
 */
package com.bratatro.ehugroup.module.order.search

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.bratatro.ehugroup.data.model.OrderMultiple
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.request.Listing
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Status

class SearchOrderViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = FinanceRepository.getInstance()
    private val result = MutableLiveData<Listing<OrderMultiple>>()

    val posts: LiveData<List<OrderMultiple>> = Transformations.switchMap(result) { it.pagedList }
    val networkState: LiveData<LoadStatus> = Transformations.switchMap(result) { it.networkState }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    /**
     * Acts on the latest Listing; before the first search result is empty and nothing happens.
     */
    fun refresh() {
        result.value?.refresh?.invoke()
    }

    fun refreshData(searchContent: String) {
        // postValue sets result later on the main thread, so result.value may still hold the
        // previous Listing right after this call.
        result.postValue(repository.requestOrderGroupList(searchContent = searchContent))
    }

    fun requestLoadMore() {
        result.value?.loadMore?.invoke()
    }

}
