/*
 * Loads a month's income records one page at a time and turns each page into a flat list of
 * month-header and daily-entry items for a list screen. State goes out through the three LiveData
 * fields bundled into one Listing. The paging fields pageNo, lastMonth and lastDate are kept
 * between calls so that each page carries on from the one before. The three callbacks given to
 * Listing all call requestIncomeData again with the stored month and date cursor.
 */
package com.bratatro.ehugroup.data.remote

import androidx.lifecycle.MutableLiveData
import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.IncomeMonth
import com.bratatro.ehugroup.data.model.finance.IncomeMultiple
import com.bratatro.ehugroup.module.income.TYPE_DAY
import com.bratatro.ehugroup.module.income.TYPE_MONTH
import com.bratatro.ehugroup.request.Listing
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class IncomeListRequest {

    /**
     * Holds the month from the latest call, so that the callbacks can ask again for the same
     * month.
     */
    private var requestMonth: String? = null

    /**
     * completeMonth of the last header added. It is kept across pages, so a month that runs on
     * into the next page does not get a second header.
     */
    private var lastMonth: String? = null

    /**
     * completeDay of the last daily item. The callbacks pass it as the date argument, where it
     * acts as a paging cursor.
     */
    private var lastDate: String? = null

    /**
     * A value of 1 marks the next request as a refresh; any higher value marks it as a load-more.
     */
    private var pageNo = 1

    private val incomeList = MutableLiveData<List<IncomeMultiple>>()

    private val networkState = MutableLiveData<LoadStatus>()

    private val refreshState = MutableLiveData<Status>()

    lateinit var listing: Listing<IncomeMultiple>

    init {
        listing = Listing(incomeList, networkState, refreshState, {
            // Resets paging to page 1 and clears both cursors, so the next response starts again
            // with a fresh month header.
            pageNo = 1
            lastMonth = null
            lastDate = null
            requestIncomeData(requestMonth, lastDate)
        }, {
            // pageNo advances only on success, so retry asks again for the page that failed.
            requestIncomeData(requestMonth, lastDate)
        }) { requestIncomeData(requestMonth, lastDate) }
    }

    /**
     * Posts LOADING and REFRESH or LOAD_MORE at once, then starts the request in the background
     * and returns listing before any result arrives.
     */
    fun requestIncomeData(month: String?, date: String? = null): Listing<IncomeMultiple> {
        requestMonth = month
        networkState.postValue(LoadStatus.LOADING)
        refreshState.postValue(if (pageNo == 1) Status.REFRESH else Status.LOAD_MORE)
        // Each call starts its own coroutine on the IO dispatcher, so the blocking execute() call
        // does not run on the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val call = RetrofitManager.retrofit
                    .create(FinanceService::class.java)
                    .getIncomeList(requestMonth, date, pageNo, "30")
                val response = call.execute()
                // A non-2xx response goes to the catch below, so it is reported as a failure.
                if (!response.isSuccessful) throw HttpException(response)
                withContext(Dispatchers.Main) {
                    val body = response.body()
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_SUCCESS)
                    } else {
                        // A null body gives LOAD_MORE_SUCCESS, because null?.isEmpty() is not
                        // true. Only an empty list gives LOAD_MORE_END.
                        refreshState.postValue(
                            if (body?.isEmpty() == true)
                                Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS
                        )
                    }
                    networkState.postValue(LoadStatus.LOADED)
                    if (body != null && body.isNotEmpty()) {
                        // item type 1 is a month header, 2 is a daily entry
                        val data = arrayListOf<IncomeMultiple>()
                        body.forEach {
                            // Example: if page 1 ends in month A and page 2 starts with month A,
                            // page 2 adds no header for A and starts straight with its daily
                            // entries.
                            if (lastMonth != it.completeMonth) {
                                data.add(IncomeMultiple(TYPE_MONTH, it))
                                lastMonth = it.completeMonth
                            }
                            it.dailyFinances?.forEach { dailyFinance ->
                                data.add(IncomeMultiple(TYPE_DAY, dailyFinance))
                            }
                        }
                        // lastDate changes only when the last item is a daily entry. If the final
                        // month has no daily entries, the previous lastDate is kept. The cast
                        // depends on daily entries holding IncomeMonth.
                        if (data.isNotEmpty() && data.last().multiItemType == TYPE_DAY) {
                            lastDate = (data.last().itemInfo as IncomeMonth).completeDay
                        }
                        // Only this page's items are posted, not a running total of all pages.
                        incomeList.postValue(data)
                        // The page number goes up only when the body had items, so after an empty
                        // or null page the same page is asked for again.
                        pageNo += 1
                    } else {
                        incomeList.postValue(arrayListOf())
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Uses the page number to decide whether the failure is reported as a refresh
                    // failure or a load-more failure.
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_FAILED)
                    } else {
                        refreshState.postValue(Status.LOAD_MORE_FAILED)
                    }
                    networkState.postValue(LoadStatus.error(e))
                }
            }
        }
        return listing
    }
}
