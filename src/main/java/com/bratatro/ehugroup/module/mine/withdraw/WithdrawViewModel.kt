/*
 * Keeps two independent result streams from FinanceRepository, the WeChat authorization lookup and
 * a paged list of withdrawal records. Each request method posts a freshly built Resource or
 * Listing into a private or public MutableLiveData, and every exposed LiveData is a switchMap over
 * it, so observers move to the newest request without re-subscribing. refresh and requestLoadMore
 * act on whichever Listing is current and do nothing until refreshData has posted one and it has
 * been delivered.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.bratatro.ehugroup.data.model.finance.HeadWXAuth
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.data.model.finance.WithdrawRecord
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.request.Resource

class WithdrawViewModel(application: Application) : AndroidViewModel(application) {
    private val financeRepository = FinanceRepository.getInstance()

    val getWxAuthResult = MutableLiveData<Resource<HeadWXAuth>>()
    /**
     * Each Resource posted here replaces the one both mappings observe, so observers follow the
     * latest request.
     */
    val getWxAuthStatus = Transformations.switchMap(getWxAuthResult) { it.loadStatus }
    // the WeChat payee inside the answer; none bound yet: nothing to show
    val getWxAuth = Transformations.switchMap(getWxAuthResult) {
        // Two levels of switchMap: the outer follows the latest Resource, the inner follows that
        // Resource's data and builds a new single-value LiveData on each emission.
        Transformations.switchMap(it.data) { h -> MutableLiveData<WXAuth>().apply { h?.authInfo?.let { a -> value = a } } }
    }

    fun requestAuthInfo() {
        // postValue delivers on the main thread later, so observers see the new Resource only
        // after that hand-off.
        getWxAuthResult.postValue(financeRepository.requestAuthInfo())
    }

    //列表
    private val result = MutableLiveData<Listing<WithdrawRecord>>()
    /**
     * All three derived streams read the same Listing, so one refreshData call resets paging,
     * network and refresh state together.
     */
    val recordList = Transformations.switchMap(result) { it.pagedList }
    val networkState = Transformations.switchMap(result) { it.networkState }
    val refreshState = Transformations.switchMap(result) { it.refreshState }
    fun refresh() {
        // Until a Listing has been delivered, result.value is null and the call is skipped.
        result.value?.refresh?.invoke()
    }

    fun refreshData(beginTime: String?, endTime: String?) {
        // Null dates are passed through unchanged to the repository.
        result.postValue(financeRepository.requestWithdrawList(beginTime, endTime))
    }

    fun requestLoadMore() {
        result.value?.loadMore?.invoke()
    }
}
