/*
 * Holds the current paged Listing of withdraw records from FinanceRepository and exposes its list,
 * network state and refresh state as LiveData. Each refreshData call replaces the Listing, and
 * switchMap rebinds all three outputs to the new Listing's sources.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.bratatro.ehugroup.data.model.finance.WithdrawRecord
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.repository.NetworkState
import com.bratatro.ehugroup.repository.Status

class WithdrawListViewModel(application: Application) : AndroidViewModel(application) {
    private val financeRepository = FinanceRepository.getInstance()
    private val result = MutableLiveData<Listing<WithdrawRecord>>()
    val recordList: LiveData<List<WithdrawRecord>> = Transformations.switchMap(result) { it.pagedList }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(result) { it.networkState }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    fun refresh() {
        // This is a no-op while no Listing is set. Because postValue applies the value later on
        // the main thread, a call made right after refreshData may still act on the previous
        // Listing.
        result.value?.refresh?.invoke()
    }

    fun refreshData(beginTime: String?, endTime: String?) {
        result.postValue(financeRepository.requestWithdrawList(beginTime, endTime))
    }

    fun requestLoadMore() {
        result.value?.loadMore?.invoke()
    }


}
