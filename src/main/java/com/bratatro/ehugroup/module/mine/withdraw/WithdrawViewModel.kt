package com.bratatro.ehugroup.module.mine.withdraw

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.data.model.finance.WithdrawRecord
import com.bratatro.ehugroup.repository.Detailing
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.repository.Listing

class WithdrawViewModel(application: Application) : AndroidViewModel(application) {
    private val financeRepository = FinanceRepository.getInstance()

    val getWxAuthResult = MutableLiveData<Detailing<WXAuth>>()
    /**
     * Each Detailing posted here replaces the one both mappings observe, so observers follow the
     * latest request.
     */
    val getWxAuthStatus = Transformations.switchMap(getWxAuthResult) { it.networkState }
    val getWxAuth = Transformations.switchMap(getWxAuthResult) {
        it.data
    }

    fun requestAuthInfo() {
        // The server answers HeadWXAuth; the other version reads only its WXAuth.
        getWxAuthResult.postValue(financeRepository.requestAuthInfo().let { r ->
            Detailing(MediatorLiveData<WXAuth>().apply { addSource(r.data) { value = it?.authInfo } }, r.loadStatus)
        })
    }

    //列表
    private val result = MutableLiveData<Listing<WithdrawRecord>>()
    /**
     * The same switching applies to each Listing posted by refreshData.
     */
    val recordList = Transformations.switchMap(result) { it.pagedList }
    val networkState = Transformations.switchMap(result) { it.networkState }
    val refreshState = Transformations.switchMap(result) { it.refreshState }
    fun refresh() {
        // No-op until a Listing exists. postValue is asynchronous, so right after refreshData this
        // still reaches the previous Listing.
        result.value?.refresh?.invoke()
    }

    fun refreshData(beginTime: String?, endTime: String?) {
        result.postValue(financeRepository.requestWithdrawList(beginTime, endTime))
    }

    fun requestLoadMore() {
        result.value?.loadMore?.invoke()
    }
}
