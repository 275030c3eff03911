/*
 * Holds the reward list and authorization requests for the withdraw screens and exposes each
 * repository Resource as separate LiveData streams through switchMap. Each request replaces the
 * stored Resource, and the derived streams then follow the new Resource's data, load status and
 * refresh state.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.data.model.finance.HeadWXAuth
import com.bratatro.ehugroup.data.model.finance.RewardRecord
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Status

class RewardViewModel(application: Application) : AndroidViewModel(application) {
    private val financeRepository = FinanceRepository.getInstance()

    val getWxAuthResult = MutableLiveData<Resource<HeadWXAuth>>()
    val getWxAuthStatus = Transformations.switchMap(getWxAuthResult) { it.loadStatus }
    val getWxAuth = Transformations.switchMap(getWxAuthResult) { it.data }

    private val result: MutableLiveData<Resource<List<RewardRecord>>> = MutableLiveData()
    val recordList: LiveData<List<RewardRecord>> = Transformations.switchMap(result) { it.data }
    val loadStatus: LiveData<LoadStatus> = Transformations.switchMap(result) { it.loadStatus }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    fun requestAuthInfo() {
        getWxAuthResult.postValue(financeRepository.requestAuthInfo())
    }

    fun refresh() {
        // Does nothing until a requestReward value has been delivered; postValue is asynchronous,
        // so calling this right after requestReward may act on the previous Resource.
        result.value?.refresh?.invoke()
    }

    fun requestReward(type: Int, beginTime: String?, endTime: String?) {
        result.postValue(
            financeRepository.requestReward(type, beginTime, endTime)
        )
    }

    fun requestLoadMore() {
        // Follows the same null rule as refresh, so it does nothing before the first list Resource
        // arrives.
        result.value?.loadMore?.invoke()
    }

}
