/*
 * Exposes commission statistics. requestList posts a new repository Resource into listResult, and
 * list and listState each switch to that Resource's data and load-status streams, so observers
 * follow only the most recent request.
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

class InviteVM : ViewModel() {

    private val repository by lazy {
        FinanceRepository.getInstance()
    }

    val listResult: MutableLiveData<Resource<List<CommissionStatistics>>> =
        MutableLiveData()

    val list: LiveData<List<CommissionStatistics>> =
        Transformations.switchMap(listResult) { it.data }

    val listState: LiveData<LoadStatus> =
        Transformations.switchMap(listResult) { it.loadStatus }

    fun requestList() {
        // postValue lets this run off the main thread, and the switchMap sources change only once
        // the posted value is dispatched.
        listResult.postValue(repository.requestCommissionStatistics())
    }

}
