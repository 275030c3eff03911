/*
 * Keeps the current income Listing from FinanceRepository and exposes its list, network state and
 * refresh state as LiveData that track whichever Listing is current. refresh and requestLoadMore
 * do nothing until refreshData has delivered a Listing.
 */
package com.bratatro.ehugroup.module.income

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.bratatro.ehugroup.data.model.finance.IncomeMultiple
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.request.Listing
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Status

class IncomeListViewModel : ViewModel() {

    private val repository = FinanceRepository.getInstance()

    private val result = MutableLiveData<Listing<IncomeMultiple>>()
    /**
     * switchMap moves observers to the new Listing's sources each time result changes.
     */
    val posts: LiveData<List<IncomeMultiple>> = Transformations.switchMap(result) { it.pagedList }
    val networkState: LiveData<LoadStatus> = Transformations.switchMap(result) { it.networkState }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    fun refresh() {
        result.value?.refresh?.invoke()
    }

    fun refreshData(month: String?) {
        // postValue delivers later, so an immediate refresh or loadMore still reaches the old
        // Listing.
        result.postValue(repository.requestIncomeList(month))
    }

    fun requestLoadMore() {
        result.value?.loadMore?.invoke()
    }
}
