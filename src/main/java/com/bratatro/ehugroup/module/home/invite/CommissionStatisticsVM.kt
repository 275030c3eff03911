/*
 * Holds the commission statistics for the invite screens. requestList posts the repository's
 * Resource, and list and listState re-read their values from whichever Resource was posted last.
 */
package com.bratatro.ehugroup.module.home.invite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.bratatro.ehugroup.data.model.CommissionStatistics
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource

class CommissionStatisticsVM : ViewModel() {

    private val repository: FinanceRepository by lazy { FinanceRepository.getInstance() }

    val listResult = MutableLiveData<Resource<List<CommissionStatistics>>>()
    /**
     * switchMap stops following the earlier Resource's data and follows the new one's, so stale
     * results from an older request stop reaching observers.
     */
    val list: LiveData<List<CommissionStatistics>> = Transformations.switchMap(listResult) { it.data }
    val listState: LiveData<LoadStatus> = Transformations.switchMap(listResult) { it.loadStatus }

    fun requestList() {
        listResult.postValue(repository.requestCommissionStatistics())
    }
}
