/*
 * Builds the call that fetches HomeIncomeInfo from FinanceService. It takes no arguments, so every
 * instance issues an identical request.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.HomeIncomeInfo
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class HomeIncomeRequest():InfoRequestAbs<HomeIncomeInfo>() {
    override fun getRequestCall(): Call<HomeIncomeInfo> {
        return RetrofitManager.retrofit.create(FinanceService::class.java).getHomeIncomeInfo()
    }

}
