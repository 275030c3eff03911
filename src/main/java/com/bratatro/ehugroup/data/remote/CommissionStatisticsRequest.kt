/*
 * Builds the call that fetches CommissionStatistics entries from FinanceService. The result type
 * given to InfoRequestAbs is the whole List, and no arguments are passed.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.CommissionStatistics
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class CommissionStatisticsRequest:InfoRequestAbs<List<CommissionStatistics>>() {
    override fun getRequestCall(): Call<List<CommissionStatistics>> {
      return RetrofitManager.retrofit.create(FinanceService::class.java).getCommissionStatistics()
    }

}
