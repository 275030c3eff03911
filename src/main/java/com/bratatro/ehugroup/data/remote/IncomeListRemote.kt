/*
 * Fetches an income list filtered by month from FinanceService, page by page, and exposes it
 * through a Listing built on three LiveData fields. requestIncomeData posts loading and
 * refresh-or-load-more states, runs the call on the io scheduler and, on success, turns each
 * response item into a month header row followed by its daily rows. The refresh, retry and
 * loadMore callbacks all call requestIncomeData again with the stored month, while pageNo and
 * lastMonth carry state from one call to the next.
 */
package com.bratatro.ehugroup.data.remote

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.finance.IncomeMultiple
import com.bratatro.ehugroup.module.income.TYPE_DAY
import com.bratatro.ehugroup.module.income.TYPE_MONTH
import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.repository.NetworkState
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @description 请求income列表的数据源 远程
 */
class IncomeListRemote {

    private var requestMonth: String? = null
    /**
     * Page to request next; while it is 1 the call counts as a refresh, and it goes up by one only
     * after a success that returned items.
     */
    private var pageNo = 1
    private val incomeList = MutableLiveData<List<IncomeMultiple>>()
    private val networkState = MutableLiveData<NetworkState>()
    private val refreshState = MutableLiveData<Status>()
    /**
     * Month of the last header row added; it is kept across pages so a month that continues onto
     * the next page gets no second header, and refresh clears it.
     */
    private var lastMonth: String? = null
    var listing: Listing<IncomeMultiple>

    init {
        listing = Listing(
            incomeList,
            networkState,
            refreshState,
            refresh = {
                pageNo = 1
                lastMonth = null
                requestIncomeData(requestMonth)
            },
            retry = {
                // pageNo advances only on success, so retry asks again for the page that failed.
                requestIncomeData(requestMonth)
            },
            loadMore = {
                requestIncomeData(requestMonth)
            }
        )
    }

    @SuppressLint("CheckResult")
    fun requestIncomeData(month: String?): Listing<IncomeMultiple> {
        // pageNo and lastMonth are left as they are here, so only the refresh callback starts
        // again from page one.
        requestMonth = month
        networkState.postValue(NetworkState.LOADING)
        //未加载到数据并且是刷新
        if (pageNo == 1) {
            refreshState.postValue(Status.REFRESH)
        } else {
            refreshState.postValue(Status.LOAD_MORE)
        }
        val service = RetrofitManager.retrofit.create(FinanceService::class.java)
        // Each call asks for 30 entries of the current page.
        service.getIncomeList(requestMonth, pageNo, 30)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_SUCCESS)
                    } else {
                        // On a later page, a non-null empty list gives LOAD_MORE_END, while a null
                        // body still gives LOAD_MORE_SUCCESS.
                        refreshState.postValue(
                            if (it != null && it.isEmpty()) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS
                        )
                    }
                    //网络状态设回默认
                    networkState.postValue(NetworkState.LOADED)
                    if (it?.isNotEmpty() == true) {
                        val result = arrayListOf<IncomeMultiple>()
                        // Example: with lastMonth null, items (A, 2 days), (A, 1 day), (B, 1 day)
                        // give an A header, 3 day rows, a B header and 1 day row, which is 6 rows,
                        // and lastMonth ends as B.
                        for (itemTemp in it) {
                            // 月份变化时先插入月份标题项
                            if (lastMonth != itemTemp.completeMonth) {
                                result.add(IncomeMultiple(TYPE_MONTH, itemTemp))
                                lastMonth = itemTemp.completeMonth
                            }
                            val dailyFinances = itemTemp.dailyFinances
                            if (dailyFinances != null) {
                                for (item in dailyFinances) {
                                    result.add(IncomeMultiple(TYPE_DAY, item))
                                }
                            }
                        }
                        // Only this page's rows are posted, not the rows of earlier pages.
                        incomeList.postValue(result)
                        pageNo++
                    } else {
                        // A null or empty page posts an empty list and leaves pageNo where it was.
                        incomeList.postValue(arrayListOf())
                    }
                },
                {
                    // pageNo does not change on error, so it still shows whether the failed
                    // request was the first page.
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_FAILED)
                    } else {
                        refreshState.postValue(Status.LOAD_MORE_FAILED)
                    }
                    networkState.postValue(NetworkState.error(it))
                })
        return listing
    }
}
